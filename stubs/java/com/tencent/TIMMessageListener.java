// Stand-in for the Tencent IM SDK (not served by any registry): hears the messages that reach this
// user (the live manager stand-in registers one to hand room messages on).
package com.tencent;

import java.util.List;

public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> messages);
}
