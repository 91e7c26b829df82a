// Stand-in for the Tencent iLive SDK (not served by any registry): the result of starting a stream
// push. With no video service the stand-in hands out no play addresses.
package com.tencent.ilivesdk.data;

import java.util.ArrayList;
import java.util.List;

public class ILivePushRes {
    private final long chnlId;
    private final List<ILivePushUrl> urls = new ArrayList<ILivePushUrl>();

    public ILivePushRes(long chnlId) {
        this.chnlId = chnlId;
    }

    public List<ILivePushUrl> getUrls() {
        return urls;
    }

    public long getChnlId() {
        return chnlId;
    }
}
