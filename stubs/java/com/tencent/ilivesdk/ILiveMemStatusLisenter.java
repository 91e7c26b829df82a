// Stand-in for the Tencent iLive SDK (not served by any registry): room member status listener
// (the SDK's own spelling). The stand-in has no other members in a room, so it reports no events.
package com.tencent.ilivesdk;

public interface ILiveMemStatusLisenter {

    boolean onEndpointsUpdateInfo(int eventId, String[] updateList);
}
