// Stand-in for the Tencent iLive SDK (not served by any registry): one address of a pushed stream.
package com.tencent.ilivesdk.data;

public class ILivePushUrl {
    private final String url;

    public ILivePushUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
