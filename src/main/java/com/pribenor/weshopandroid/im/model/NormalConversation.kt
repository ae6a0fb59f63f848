package com.pribenor.weshopandroid.im.model

import android.util.Log

import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.ext.message.TIMConversationExt

/**
 * Wraps a TIMConversation. The type and identify fields are copied from it once, when the object
 * is built.
 */
class NormalConversation(val conversation: TIMConversation) : Conversation() {
    val TAG = NormalConversation::class.java.simpleName
    private var lastMessage: Message? = null

    override fun getNames(): String {
        if (type == TIMConversationType.C2C) {
            val profile = FriendshipInfo.getProfile(identify)
            // For C2C chats, falls back to the peer id when no friend profile is found. Types
            // other than C2C and Group keep whatever name already holds.
            name = profile?.getName() ?: identify
        } else if (type == TIMConversationType.Group) {
            name = GroupInfo.getGroupName(identify)
            Log.e("===", "name:" + name)
        }
        return name
    }

    /**
     * 会话最新消息的时间
     */
    override fun getLastMessageTime(): Long {
        // Returns 0 until setLastMessage has been called.
        val last = lastMessage ?: return 0
        return last.message.timestamp()
    }

    /**
     * 获取会话未读消息数
     */
    override fun getUnreadNum(): Long {
        // Asked of the SDK on every call; the count is not cached here.
        return TIMConversationExt(conversation).unreadMessageNum
    }

    /**
     * 获取消息摘要
     */
    override fun getLastMessageSummary(): String {
        val last = lastMessage ?: return ""
        Log.e(TAG, "lastMessage:" + last.getSummary())
        return last.getSummary()
    }

    init {
        type = conversation.type
        identify = conversation.peer
    }

    fun setLastMessage(lastMessage: Message) {
        this.lastMessage = lastMessage
    }
}
