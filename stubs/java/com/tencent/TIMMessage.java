// Stand-in for the Tencent IM SDK (not served by any registry): a message with its elements, its
// sender and the conversation it was sent in.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<TIMElem>();
    private String customStr;
    private String sender;
    private TIMUserProfile senderProfile;
    private TIMConversation conversation;

    public void setCustomStr(String customStr) {
        this.customStr = customStr;
    }

    /** Answers 0 when the element is added, nonzero when there is none to add. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public long getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(TIMManager.getInstance().getLoginUser());
    }

    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }

    public String getSender() {
        return sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    void setSent(String sender, TIMUserProfile senderProfile, TIMConversation conversation) {
        this.sender = sender;
        this.senderProfile = senderProfile;
        this.conversation = conversation;
    }
}
