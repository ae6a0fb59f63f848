/*
 * Binds one chat message to a recycled row inflated from the text-message layout, then lets the
 * message draw itself. The holder only looks up and exposes the left, right and system-message
 * views. update stores the message and calls its showMessage with this holder, so the message
 * chooses which panels to fill. isSelf reads the stored message, so it only works after update has
 * run.
 */
package com.pribenor.weshopandroid.im.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.model.InviteSignCustomMessage
import com.pribenor.weshopandroid.im.model.Message

class ChatMessageHolder(view: View, adapter: BaseRvFooterAdapter) :BaseViewHolder(view, adapter){

    companion object {
        /**
         * Inflates with attachToRoot false so the RecyclerView adds the row itself; the holder
         * keeps the adapter for later calls.
         */
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter) : ChatMessageHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.im_item_message_text, parent, false)
            return ChatMessageHolder(view, adapter)
        }
    }

    /**
     * Stays null until the first update, which replaces it on every bind.
     */
    var mMessage:Message? = null
    /**
     * Every view must exist in the layout, or construction fails.
     */
    val llPanelLeft:LinearLayout = itemView.findViewById(R.id.ll_panel_left)
    val rlLeftMessage:RelativeLayout = itemView.findViewById(R.id.rl_left_message)
    val rlPanelRight:RelativeLayout = itemView.findViewById(R.id.rl_panel_right)
    val rlRightMessage:RelativeLayout = itemView.findViewById(R.id.rl_right_message)
    val tvNameLeft:TextView = itemView.findViewById(R.id.tv_left_name)
    val tvNameRight:TextView = itemView.findViewById(R.id.tv_right_name)
    val leftAvatar:ImageView = itemView.findViewById(R.id.iv_left_avatar)
    val rightAvatar:ImageView = itemView.findViewById(R.id.iv_right_avatar)
    val pbSending:ProgressBar = itemView.findViewById(R.id.pb_sending)
    val ivSendError:ImageView = itemView.findViewById(R.id.iv_send_error)
    val tvSystemMessage:TextView = itemView.findViewById(R.id.tv_system_message)
    val tvRightDesc:TextView = itemView.findViewById(R.id.tv_right_desc)


    override fun update(obj: Any?, position: Int) {
        // The cast throws if obj is null or not a Message, so only messages may be bound here.
        mMessage = obj as Message
        if (mMessage is InviteSignCustomMessage) {
            //邀请报名消息需要额外传入 adapter
            (mMessage as InviteSignCustomMessage).showMessage(this, itemView.context, mAdapter)
        } else {
            mMessage!!.showMessage(this, itemView.context)
        }
    }

    override fun reset() {

    }

    fun isSelf() : Boolean{
        // Throws a NullPointerException if called before update has set mMessage.
        return mMessage!!.isSelf()
    }
}
