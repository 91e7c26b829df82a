// Stand-in for the Tencent iLive SDK (not served by any registry): stream push options.
package com.tencent.ilivesdk.core;

public class ILivePushOption {

    public enum Encode {
        RTMP
    }

    private String channelName;
    private Encode encode;

    public ILivePushOption channelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public ILivePushOption encode(Encode encode) {
        this.encode = encode;
        return this;
    }
}
