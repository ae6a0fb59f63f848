// Stand-in for Tencent IM v4's TIMMessage (com.tencent.imsdk): a message and its elements. Sending stamps it (id,
// time, sender, status) and keeps it in its conversation; the copies delivered to the other party are separate
// TIMMessage objects with the same id.
package com.tencent.imsdk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong lastId = new AtomicLong();

    private final List<TIMElem> elements;
    private final long msgUniqueId;
    private long timestamp = System.currentTimeMillis() / 1000;
    private String sender;
    private final boolean self;
    private TIMMessageStatus status = TIMMessageStatus.Sending;
    private TIMConversation conversation;
    /** Whether the conversation's user has read it: always for their own messages. */
    boolean read;
    /** The copies delivered to other users, revoked with this message. */
    private final List<TIMMessage> copies = new ArrayList<>();

    public TIMMessage() {
        elements = new ArrayList<>();
        msgUniqueId = lastId.incrementAndGet();
        sender = TIMManager.getInstance().getLoginUser();
        self = true;
        read = true;
    }

    /** sent as it reaches conversation, another user's. */
    private TIMMessage(TIMMessage sent, TIMConversation conversation) {
        elements = sent.elements;
        msgUniqueId = sent.msgUniqueId;
        timestamp = sent.timestamp;
        sender = sent.sender;
        self = false;
        status = sent.status;
        this.conversation = conversation;
        read = false;
    }

    /** @return 0, or 1 when elem is null */
    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elements.add(elem);
        return 0;
    }

    /** @return the element at i, or null past the end */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public long getElementCount() {
        return elements.size();
    }

    /** @return in seconds: when it was sent, or made if not sent */
    public long timestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return new TIMUserProfile(sender);
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** @return where it was sent (or failed to send) or delivered; null before sending */
    public TIMConversation getConversation() {
        return conversation;
    }

    public long getMsgUniqueId() {
        return msgUniqueId;
    }

    /** Reads the files of its image and sound elements, as the upload on sending. */
    void keepFiles() throws IOException {
        for (TIMElem elem : elements) {
            if (elem instanceof TIMImageElem) ((TIMImageElem) elem).keepFile();
            if (elem instanceof TIMSoundElem) ((TIMSoundElem) elem).keepFile();
        }
    }

    void sent(TIMConversation conversation, String sender) {
        this.conversation = conversation;
        this.sender = sender;
        timestamp = System.currentTimeMillis() / 1000;
        status = TIMMessageStatus.SendSucc;
    }

    void failed(TIMConversation conversation) {
        this.conversation = conversation;
        status = TIMMessageStatus.SendFail;
    }

    TIMMessage copyFor(TIMConversation conversation) {
        TIMMessage copy = new TIMMessage(this, conversation);
        copies.add(copy);
        return copy;
    }

    void revoke() {
        status = TIMMessageStatus.HasRevoked;
        for (TIMMessage copy : copies) copy.status = TIMMessageStatus.HasRevoked;
    }
}
