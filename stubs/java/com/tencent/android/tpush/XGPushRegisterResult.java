/*
 * Stand-in for the XG push SDK's registration result (see XGPushBaseReceiver).
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
