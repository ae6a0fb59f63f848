/*
 * Base for chat message models, each wrapping one TIMMessage that a subclass must assign before
 * any member here is used. getBubbleView is the central binding step: it shows or hides the time
 * header from hasTime, shows the description line, picks the left or right panel by sender and
 * returns the bubble container for the subclass to fill. clearView, checkRevoke and showStatus
 * work on the same holder around that call, and several of them reuse tvSystemMessage for
 * different text.
 */
package com.pribenor.weshopandroid.im.model

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.holder.ChatMessageHolder
import com.pribenor.weshoplib.util.TimeUtil
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageStatus
import com.tencent.imsdk.ext.message.TIMMessageExt

abstract class Message {


    /**
     * Reading this before a subclass assigns it throws UninitializedPropertyAccessException.
     */
    internal lateinit var message: TIMMessage
    private var desc: String? = null
    var leftAvatar: String = ""
    var hasTime: Boolean = false

    fun getMessage(): TIMMessage? {
        return message
    }

    /**
     * Returns null unless the message is revoked; a revoke by the local user gives fixed text, and
     * one by someone else names their nickname or, failing that, their sender id.
     */
    internal fun getRevokeSummary(): String? {
        var revokeSummary: String? = "你撤回了一条消息"

        val status = message.status()

        if (status == TIMMessageStatus.HasRevoked) {
            if (!message.isSelf) {
                val userProfile = message.senderProfile
                revokeSummary = String.format("'%1\$s'撤回了一条消息", userProfile?.nickName ?: message.sender)
            }
        } else {
            revokeSummary = null
        }

        return revokeSummary
    }

    /**
     * Pass the preceding message; null means none, so the header is shown. With timestamps 1000
     * and 650 the gap of 350 exceeds 300 and the header shows, while a gap of exactly 300 hides
     * it.
     */
    fun setHasTime(message: TIMMessage?) {
        if (message == null) {
            hasTime = true;
            return
        } else {
            hasTime = (this.message.timestamp() - message.timestamp()) > 5 * 60
        }
    }

    abstract fun getSummary(): String

    abstract fun showMessage(holder: ChatMessageHolder, context: Context)

    fun isSelf(): Boolean {
        return message.isSelf
    }

    protected fun clearView(viewHolder: ChatMessageHolder) {
        getBubbleView(viewHolder).removeAllViews()
        getBubbleView(viewHolder).setOnClickListener(null)
    }

    fun getBubbleView(viewHolder: ChatMessageHolder): RelativeLayout {
        // tvSystemMessage is the time header here, and callers that show other system text must
        // set it after this call.
        viewHolder.tvSystemMessage.visibility = if (hasTime) View.VISIBLE else View.GONE
        viewHolder.tvSystemMessage.setText(TimeUtil.getChatTimeStr(message.timestamp()))
        showDesc(viewHolder)
        if (message.isSelf) {
            viewHolder.llPanelLeft.visibility = View.GONE
            viewHolder.rlPanelRight.visibility = View.VISIBLE
            viewHolder.rlRightMessage.setBackgroundResource(R.drawable.im_message_text_bg_right)
            // Image bubbles hide the background with alpha 0, and other types set it back to 255
            // because the same holder may have shown an image before.
            if (this is ImageMessage) {
                viewHolder.rlRightMessage.getBackground().setAlpha(0);
            } else {
                viewHolder.rlRightMessage.getBackground().setAlpha(255);
            }
            return viewHolder.rlRightMessage
        } else {
            viewHolder.llPanelLeft.visibility = View.VISIBLE
            viewHolder.rlPanelRight.visibility = View.GONE
            if (this is ImageMessage) {
                viewHolder.rlLeftMessage.getBackground().setAlpha(0);
            } else {
                viewHolder.rlLeftMessage.getBackground().setAlpha(255);
            }
            return viewHolder.rlLeftMessage
        }
    }

    private fun showDesc(viewHolder: ChatMessageHolder) {
        // An empty string and null both hide the description.
        if (desc == null || desc == "") {
            viewHolder.tvRightDesc.visibility = View.GONE
        } else {
            viewHolder.tvRightDesc.visibility = View.VISIBLE
            viewHolder.tvRightDesc.text = desc
        }
    }

    fun showStatus(viewHolder: ChatMessageHolder) {
        val status = message.status()
        // A null status, or any state other than the three listed, leaves both indicators as they
        // were from the holder's last binding.
        status?.let {
            when (it) {
                TIMMessageStatus.Sending -> {
                    viewHolder.pbSending.visibility = View.VISIBLE
                    viewHolder.ivSendError.visibility = View.GONE
                }
                TIMMessageStatus.SendSucc -> {
                    viewHolder.pbSending.visibility = View.GONE
                    viewHolder.ivSendError.visibility = View.GONE
                }
                TIMMessageStatus.SendFail -> {
                    viewHolder.pbSending.visibility = View.GONE
                    viewHolder.ivSendError.visibility = View.VISIBLE
                }
                else -> {

                }
            }
        }
    }

    /**
     * Returns true once the row has been replaced by the subclass's summary text, so callers stop
     * rendering.
     */
    fun checkRevoke(viewHolder: ChatMessageHolder): Boolean {
        val status = message.status()
        if (status == TIMMessageStatus.HasRevoked) {
            viewHolder.llPanelLeft.visibility = View.GONE
            viewHolder.rlPanelRight.visibility = View.GONE
            viewHolder.tvSystemMessage.visibility = View.VISIBLE
            viewHolder.tvSystemMessage.text = getSummary()
            return true
        }
        return false
    }

    /**
     * 从会话中删除本条消息
     */
    fun remove() {
        val ext = TIMMessageExt(message)
        ext.remove()
    }

    fun setDesc(desc: String) {
        this.desc = desc
    }

    /**
     * setDesc must have been called first, or the !! throws a NullPointerException.
     */
    fun getDesce(): String {
        return this.desc!!;
    }


    fun getSender(): String {
        return message.sender
    }
}
