// Stand-in for the Tencent iLive SDK (not served by any registry): recording options (callers only
// pass it on).
package com.tencent.ilivesdk.core;

public class ILiveRecordOption {
}
