/*
 * Base for conversation list entries: two entries are equal when both identify and type match, and
 * sorting puts the newest last message first.
 */
package com.pribenor.weshopandroid.im.model

import com.tencent.imsdk.TIMConversationType

abstract class Conversation: Comparable<Conversation> {
    lateinit var identify: String
    lateinit var type: TIMConversationType
    protected lateinit var name: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as Conversation
        return (identify == that.identify
                && type == that.type)
    }

    override fun compareTo(other: Conversation): Int {
        // Sign of the Long difference rather than a cast to Int; for example, this at 100 and
        // other at 200 gives 100, so it returns 1 and this sorts after the newer one.
        val value = other.getLastMessageTime() - getLastMessageTime()
        if (value > 0) return 1
        return if (value < 0) -1 else 0
    }

    /**
     * 最后一条消息的摘要
     */
    abstract fun getLastMessageSummary():String

    /**
     * 最后一条消息时间
     */
    abstract fun getLastMessageTime():Long

    /**
     * 未读数量
     */
    abstract fun getUnreadNum():Long

    abstract fun getNames():String
}
