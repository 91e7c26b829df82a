// Stand-in for the Tencent IM SDK (not served by any registry): the IM entry. It knows the signed-in
// user, opens conversations and hands each message that reaches this user to the registered message
// listeners on the main thread. There is no server: a message reaches this user when another member
// sends it to a group the user is in, or to the user's own identifier; the sender never gets its own
// message back. Another user's device is played through actAs(): what is sent inside it carries
// that user as the sender.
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
    private String remoteUser;
    private String remoteNickName;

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

    /** Runs send as another user's device: the messages it sends carry that user and nickname. */
    public synchronized void actAs(String identifier, String nickName, Runnable send) {
        remoteUser = identifier;
        remoteNickName = nickName;
        try {
            send.run();
        } finally {
            remoteUser = null;
            remoteNickName = null;
        }
    }

    /** The user whose device sends now: another user inside actAs(), else the signed-in user. */
    String getSender() {
        return remoteUser != null ? remoteUser : loginUser;
    }

    TIMUserProfile getSenderProfile() {
        return remoteUser != null ? new TIMUserProfile(remoteNickName)
                : TIMFriendshipManager.getInstance().getSelfProfile();
    }

    /** A message reaches this user when someone else sent it to a group the user is in, or to the user. */
    boolean reachesMe(TIMConversation conversation, String sender) {
        if (loginUser == null || loginUser.equals(sender)) {
            return false;
        }
        return conversation.getType() == TIMConversationType.Group
                ? TIMGroupManager.getInstance().isMember(conversation.getPeer())
                : loginUser.equals(conversation.getPeer());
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
