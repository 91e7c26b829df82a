// Stand-in for the Tencent IM SDK (not served by any registry): the signed-in user's own profile.
// The nickname set here goes with the messages the user sends.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    private String nickName;

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    public void setNickName(String nickName, final TIMCallBack callBack) {
        final boolean loggedIn = TIMManager.getInstance().getLoginUser() != null;
        if (loggedIn) {
            this.nickName = nickName;
        }
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loggedIn) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(-1, "not logged in");
                }
            }
        });
    }

    TIMUserProfile getSelfProfile() {
        return new TIMUserProfile(nickName);
    }
}
