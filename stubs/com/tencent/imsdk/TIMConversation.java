// Stand-in for Tencent IM v4's TIMConversation (com.tencent.imsdk): one user's conversation with a peer (a user or a
// group), holding its messages in the process, oldest first.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    /** The user whose conversation this is ("" when made while signed out: it holds nothing). */
    final String owner;
    private final TIMConversationType type;
    private final String peer;
    /** In seconds. */
    private final long created = System.currentTimeMillis() / 1000;
    private final List<TIMMessage> messages = new ArrayList<>();

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Stamps msg and keeps it here (and delivers it to the peer); answers with msg, or an error if not signed in as this conversation's user, msg has no elements or a file can't be read. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        TIMManager.getInstance().send(this, msg, callBack);
    }

    // The store behind the ext classes (TIMConversationExt, TIMMessageExt, TIMManagerExt, TIMGroupAssistant).

    /** @return up to count messages before last (from the newest when last is null), newest first; null when last is not here */
    public List<TIMMessage> page(int count, TIMMessage last) {
        int end = last == null ? messages.size() : indexOf(last);
        if (end < 0) return null;
        List<TIMMessage> page = new ArrayList<>();
        for (int i = end - 1; i >= 0 && page.size() < count; i--) page.add(messages.get(i));
        return page;
    }

    /** @return the newest message, or null */
    public TIMMessage lastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public long created() {
        return created;
    }

    public boolean remove(TIMMessage msg) {
        int i = indexOf(msg);
        if (i < 0) return false;
        messages.remove(i);
        return true;
    }

    /** Marks the messages up to msg (all when null) read; false when msg is not here. */
    public boolean markRead(TIMMessage msg) {
        int last = msg == null ? messages.size() - 1 : indexOf(msg);
        if (msg != null && last < 0) return false;
        for (int i = 0; i <= last; i++) messages.get(i).read = true;
        return true;
    }

    public long unreadCount() {
        long unread = 0;
        for (TIMMessage msg : messages) if (!msg.read) unread++;
        return unread;
    }

    /** Marks msg, a sent message of this user's own, revoked here and where it was delivered; false otherwise. */
    public boolean revoke(TIMMessage msg) {
        int i = indexOf(msg);
        if (i < 0) return false;
        TIMMessage own = messages.get(i);
        if (!own.isSelf() || own.status() != TIMMessageStatus.SendSucc) return false;
        own.revoke();
        return true;
    }

    void add(TIMMessage msg) {
        messages.add(msg);
    }

    private int indexOf(TIMMessage msg) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgUniqueId() == msg.getMsgUniqueId()) return i;
        }
        return -1;
    }
}
