// Stand-in for the Tencent iLive SDK (not served by any registry): login to the live service. The
// stand-in keeps the signed-in identifier (it also signs the IM side in) and answers through the
// callback on the main thread.
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveCallBack;

public class ILiveLoginManager {
    private static final ILiveLoginManager INSTANCE = new ILiveLoginManager();

    public static ILiveLoginManager getInstance() {
        return INSTANCE;
    }

    public int iLiveLogin(final String id, String sig, final ILiveCallBack callBack) {
        final boolean valid = !TextUtils.isEmpty(id) && !TextUtils.isEmpty(sig);
        if (valid) {
            TIMManager.getInstance().setLoginUser(id);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }
                if (valid) {
                    callBack.onSuccess(null);
                } else {
                    callBack.onError("ILiveLoginManager", -1, "empty identifier or signature");
                }
            }
        });
        return 0;
    }

    public int iLiveLogout(final ILiveCallBack callBack) {
        if (ILiveRoomManager.getInstance().isEnterRoom()) {
            ILiveRoomManager.getInstance().leaveRoom();
        }
        TIMManager.getInstance().setLoginUser(null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    callBack.onSuccess(null);
                }
            }
        });
        return 0;
    }
}
