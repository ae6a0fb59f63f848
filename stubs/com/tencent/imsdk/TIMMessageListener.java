// Stand-in for Tencent IM v4's TIMMessageListener (com.tencent.imsdk): hears messages that reach the signed-in user.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** @return true to keep the messages from the listeners added after this one */
    boolean onNewMessages(List<TIMMessage> msgs);
}
