// Stand-in for Tencent IM v4's TIMMessageExt (com.tencent.imsdk.ext.message): deletes a message from its conversation
// and matches it against a locator.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage msg;

    public TIMMessageExt(TIMMessage msg) {
        this.msg = msg;
    }

    /** @return false when the message is in no conversation (not sent, or already removed) */
    public boolean remove() {
        return msg.getConversation() != null && msg.getConversation().remove(msg);
    }

    public boolean checkEquals(TIMMessageLocator locator) {
        return locator.msgUniqueId == msg.getMsgUniqueId() && locator.timestamp == msg.timestamp();
    }
}
