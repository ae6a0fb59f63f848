package com.pribenor.weshopandroid.im.model

import android.content.Context
import android.view.View

import com.pribenor.weshopandroid.im.holder.ChatMessageHolder
import com.tencent.imsdk.TIMMessage

/**
 * A group event (a member joined or left, the group changed), shown as a line across the chat
 * instead of a bubble.
 */
class GroupTipMessage(message: TIMMessage) : Message() {
    init {
        this.message = message
    }

    override fun getSummary(): String = "[群通知]"

    override fun showMessage(holder: ChatMessageHolder, context: Context) {
        holder.llPanelLeft.visibility = View.GONE
        holder.rlPanelRight.visibility = View.GONE
        holder.tvSystemMessage.visibility = View.VISIBLE
        holder.tvSystemMessage.text = getSummary()
    }
}
