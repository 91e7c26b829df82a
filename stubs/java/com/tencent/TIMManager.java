// Stand-in for the Tencent IM SDK (not served by any registry): the IM entry. It knows the signed-in
// user, opens conversations and hands each message that reaches this user to the registered message
// listeners on the main thread. There is no server: a message reaches this user when it is sent to
// a group the user is in, or to the user's own identifier.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<TIMMessageListener>();
    private String loginUser;

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Signs the IM side in (an identifier) or out (null); signing out leaves all groups. */
    public void setLoginUser(String identifier) {
        if (identifier == null || !identifier.equals(loginUser)) {
            TIMGroupManager.getInstance().leaveAll();
        }
        this.loginUser = identifier;
    }

    public String getLoginUser() {
        return loginUser;
    }

    void deliver(final TIMMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<TIMMessage> messages = Collections.unmodifiableList(
                        new ArrayList<TIMMessage>(Collections.singletonList(message)));
                for (TIMMessageListener listener : listeners) {
                    if (listener.onNewMessages(messages)) {
                        break;
                    }
                }
            }
        });
    }
}
