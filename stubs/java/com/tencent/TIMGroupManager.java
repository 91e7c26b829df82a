// Stand-in for the Tencent IM SDK (not served by any registry): joining and leaving chat groups.
// The stand-in keeps the groups the signed-in user is in; answers come on the main thread.
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class TIMGroupManager {
    /** Error code of a join request for a group the user is already in. */
    private static final int ERR_ALREADY_MEMBER = 10025;
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private final Set<String> groups = new HashSet<String>();

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        if (TIMManager.getInstance().getLoginUser() == null) {
            answer(callBack, -1, "not logged in");
        } else if (TextUtils.isEmpty(groupId)) {
            answer(callBack, -1, "no group id");
        } else if (!groups.add(groupId)) {
            answer(callBack, ERR_ALREADY_MEMBER, "already a member of group " + groupId);
        } else {
            answer(callBack, 0, null);
        }
    }

    public void quitGroup(String groupId, TIMCallBack callBack) {
        if (groupId != null && groups.remove(groupId)) {
            answer(callBack, 0, null);
        } else {
            answer(callBack, -1, "not a member of group " + groupId);
        }
    }

    boolean isMember(String groupId) {
        return groups.contains(groupId);
    }

    void leaveAll() {
        groups.clear();
    }

    private static void answer(final TIMCallBack callBack, final int code, final String desc) {
        if (callBack == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) {
                    callBack.onSuccess();
                } else {
                    callBack.onError(code, desc);
                }
            }
        });
    }
}
