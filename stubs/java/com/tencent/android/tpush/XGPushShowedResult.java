/*
 * Stand-in for the XG push SDK's notification shown result (see XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
