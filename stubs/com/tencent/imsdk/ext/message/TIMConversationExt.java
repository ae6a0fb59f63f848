// Stand-in for Tencent IM v4's TIMConversationExt (com.tencent.imsdk.ext.message): history, read marks, unread count
// and revoke of a conversation, from the messages kept in process. getMessage answers later on the main thread, as the
// SDK does once it has fetched them; the other calls answer before they return.
package com.tencent.imsdk.ext.message;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Up to count messages before lastMsg (from the newest when null), newest first. */
    public void getMessage(final int count, final TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> callBack) {
        new Handler(Looper.getMainLooper()).post(() -> getLocalMessage(count, lastMsg, callBack));
    }

    /** As getMessage: every message is local here. */
    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> page = conversation.page(count, lastMsg);
        if (page == null) {
            callBack.onError(TIMManager.ERR_NOT_FOUND, "lastMsg is not in this conversation");
        } else {
            callBack.onSuccess(page);
        }
    }

    /** Marks the messages up to lastMsg read (all when null). */
    public void setReadMessage(TIMMessage lastMsg, TIMCallBack callBack) {
        if (conversation.markRead(lastMsg)) {
            callBack.onSuccess();
        } else {
            callBack.onError(TIMManager.ERR_NOT_FOUND, "lastMsg is not in this conversation");
        }
    }

    /** Revokes msg, a sent message of the user's own, and tells the revoke listener. */
    public void revokeMessage(TIMMessage msg, TIMCallBack callBack) {
        if (!conversation.revoke(msg)) {
            callBack.onError(TIMManager.ERR_INVALID, "only a sent message of one's own in this conversation is revoked");
            return;
        }
        callBack.onSuccess();
        TIMMessageRevokedListener listener = TIMManager.getInstance().getUserConfig().getMessageRevokedListener();
        if (listener != null) listener.onMessageRevoked(new TIMMessageLocator(msg));
    }

    public long getUnreadMessageNum() {
        return conversation.unreadCount();
    }
}
