package com.brabefen.mrstudio.ilive.room;

import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.livesdk.ILVCustomCmd;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;
import com.tencent.livesdk.ILVText;

import java.util.Observable;

/**
 * Passes the room's messages from the live SDK to its observers (the room controllers). It
 * registers itself as the SDK's message listener when it is first used.
 */
public class ChatMessageCenter extends Observable implements ILVLiveConfig.ILVLiveMsgListener {
    private static ChatMessageCenter instance;

    public static synchronized ChatMessageCenter getInstance() {
        if (instance == null) {
            instance = new ChatMessageCenter();
            ILVLiveManager.getInstance().init(new ILVLiveConfig().setLiveMsgListener(instance));
        }
        return instance;
    }

    @Override
    public void onNewTextMsg(ILVText text, String senderId, TIMUserProfile userProfile) {
        post(0, text, senderId, userProfile);
    }

    @Override
    public void onNewCustomMsg(ILVCustomCmd cmd, String id, TIMUserProfile userProfile) {
        post(1, cmd, id, userProfile);
    }

    @Override
    public void onNewOtherMsg(TIMMessage message) {
        post(2, message, message.getSender(), message.getSenderProfile());
    }

    private void post(int msgType, Object message, String senderId, TIMUserProfile senderProfile) {
        ChatMessageEvent event = new ChatMessageEvent();
        event.msgType = msgType;
        event.message = message;
        event.senderId = senderId;
        event.senderProfile = senderProfile;
        setChanged();
        notifyObservers(event);
    }

    /**
     * One message: msgType 0 is a text (ILVText), 1 a custom command (ILVCustomCmd), 2 any other
     * message (TIMMessage).
     */
    public static class ChatMessageEvent {
        public int msgType;
        public Object message;
        public String senderId;
        public TIMUserProfile senderProfile;
    }
}
