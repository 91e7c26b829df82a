// Stand-in for the Tencent IM SDK (not served by any registry): a group or one-to-one conversation.
// Sending stamps the message with the sender (the signed-in user, or the other user TIMManager.actAs
// plays), answers on the main thread, and hands the message to the IM listeners when it reaches this
// user (see TIMManager): never back to its own sender.
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void sendMessage(final TIMMessage message, final TIMValueCallBack<TIMMessage> callBack) {
        final String sender = TIMManager.getInstance().getSender();
        final boolean remote = !TextUtils.equals(sender, TIMManager.getInstance().getLoginUser());
        final String error;
        if (TextUtils.isEmpty(sender)) {
            error = "not logged in";
        } else if (TextUtils.isEmpty(peer)) {
            error = "no conversation peer";
        } else if (message == null || message.getElementCount() == 0) {
            error = "empty message";
        } else if (!remote && type == TIMConversationType.Group && !TIMGroupManager.getInstance().isMember(peer)) {
            error = "not a member of group " + peer;
        } else {
            error = null;
        }
        if (error == null) {
            message.setSent(sender, TIMManager.getInstance().getSenderProfile(), this);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    if (error == null) {
                        callBack.onSuccess(message);
                    } else {
                        callBack.onError(-1, error);
                    }
                }
            }
        });
        if (error == null && TIMManager.getInstance().reachesMe(this, sender)) {
            TIMManager.getInstance().deliver(message);
        }
    }
}
