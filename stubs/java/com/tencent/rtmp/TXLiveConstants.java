// Stand-in for the Tencent RTMP SDK (not served by any registry): the player event numbers that the
// stand-in player reports.
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    public static final int PLAY_EVT_PLAY_LOADING = 2007;
}
