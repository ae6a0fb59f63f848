/*
 * Builds and displays a custom chat message that either invites the receiver to sign up for a
 * product or announces that a signing succeeded. The two field constructors write the type and
 * details as JSON into one TIMCustomElem on a new TIMMessage; received messages are wrapped as
 * they are and decoded later. getSummary and the three-argument showMessage both decode element 0
 * as UTF-8 JSON and store its type in the type field, so a summary asked for after rendering does
 * not parse again. showMessage either builds an invite card inside the base class's bubble view or
 * turns the row into a single centred system line for a success notice.
 */
package com.pribenor.weshopandroid.im.model

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.Gson
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.utils.SizeUtil
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.holder.ChatMessageHolder
import com.pribenor.weshoplib.model.InviteSignInfo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.GlideUtil
import com.tencent.imsdk.TIMCustomElem
import com.tencent.imsdk.TIMMessage

import kotlin.text.Charsets

import org.json.JSONException
import org.json.JSONObject

class InviteSignCustomMessage() : Message() {
    /**
     * Set by the field constructors, or empty for a wrapped received message until getSummary or
     * showMessage reads it from the payload.
     */
    var type: String = ""

    companion object {
        val INVITE_SIGN = "invite_sign"
        val SIGN_SUCCESS = "sign_success"
    }

    /**
     * Writes five keys, and these are the names Gson later maps back onto InviteSignInfo in
     * showMessage, so renaming a key here breaks rendering on the receiving side.
     */
    constructor(type: String, data: InviteSignInfo) : this() {
        this.type = type
        message = TIMMessage()
        val obj = JSONObject()
        obj.put("type", type)
        obj.put("agentNickName", data.agentNickName)
        obj.put("agentId", data.agentId)
        obj.put("productId", data.productId)
        obj.put("productName", data.productName)
        val elem = TIMCustomElem()
        // Kotlin's toByteArray encodes as UTF-8 by default, which matches the UTF-8 decoding in
        // getSummary and showMessage.
        elem.data = obj.toString().toByteArray()
        elem.desc = "聊天室签约"
        // A non-zero result is only logged, so the object still exists with a message that may
        // lack its payload.
        if (message.addElement(elem) != 0) {
            Log.d("TIM", "addElement failed")
        }
    }

    /**
     * Only type and productName are written, which is all the SIGN_SUCCESS branch of showMessage
     * reads.
     */
    @Throws(JSONException::class)
    constructor(type: String, productName: String) : this() {
        this.type = type
        message = TIMMessage()
        val obj = JSONObject()
        obj.put("type", type)
        obj.put("productName", productName)
        val elem = TIMCustomElem()
        elem.data = obj.toString().toByteArray()
        elem.desc = "签约成功"
        if (message.addElement(elem) != 0) {
            Log.d("TIM", "addElement failed")
        }
    }

    /**
     * Wraps a received message. type stays "" until showMessage or getSummary parses the payload.
     */
    constructor(message: TIMMessage) : this() {
        this.message = message
    }

    /**
     * Uses type as set by a constructor or by showMessage, or else reads it from the payload.
     * Empty or unknown types fall back to the invite summary.
     */
    override fun getSummary(): String {
        // Parsing only when type is empty keeps a type that came from a constructor or an earlier
        // parse.
        if (type.isEmpty()) {
            // The safe cast leaves type empty when element 0 is not a custom element, so the
            // invite summary is returned.
            val elem = message.getElement(0) as? TIMCustomElem
            if (elem != null) {
                try {
                    // optString gives an empty string when the key is missing, so type stays empty
                    // and the next call parses again.
                    type = JSONObject(elem.data.toString(Charsets.UTF_8)).optString("type")
                } catch (e: JSONException) {
                    Log.d("TIM", "summary payload unreadable")
                }
            }
        }
        if (type.equals(INVITE_SIGN)) {
            return "[邀请函]"
        } else if (type.equals(SIGN_SUCCESS)) {
            return "[签约成功]"
        }
        return "[邀请函]"
    }

    /**
     * Draws nothing; an invite card or success line is only drawn by the three-argument overload,
     * which needs the adapter for click events.
     */
    override fun showMessage(holder: ChatMessageHolder, context: Context) {
    }

    fun showMessage(holder: ChatMessageHolder, context: Context, adapter: BaseRvFooterAdapter) {
        // A revoked message has its row replaced by the summary text, and the payload is never
        // read.
        if (checkRevoke(holder)) {
            return
        }
        val elem: TIMCustomElem = message.getElement(0) as TIMCustomElem
        val json = elem.data
        var data = json.toString(Charsets.UTF_8)
        val invite: InviteSignInfo = Gson().fromJson<InviteSignInfo>(data, InviteSignInfo::class.java)
        // Caching the type here lets later getSummary calls skip JSON parsing.
        this.type = invite.type!!
        if (invite.type.equals(INVITE_SIGN)) {
            val panel_invite_sign = LinearLayout(context)
            // The card is a fixed 240dp wide, and the separator below is 220dp, so it sits short
            // of the right edge.
            panel_invite_sign.layoutParams = LinearLayout.LayoutParams(SizeUtil.dip2px(context, 240f), LinearLayout.LayoutParams.WRAP_CONTENT)
            panel_invite_sign.orientation = LinearLayout.VERTICAL

            val tv_invite_sing_title = TextView(context)
            tv_invite_sing_title.setTextColor(context.getResources().getColor(R.color.color_gray_333333))
            tv_invite_sing_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tv_invite_sing_title.maxLines = 1
            tv_invite_sing_title.setText(invite.agentNickName + "代理产品")
            val tv_invite_sing_title_param: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            tv_invite_sing_title_param.setMargins(SizeUtil.dip2px(context, 10f), SizeUtil.dip2px(context, 8f), 0, SizeUtil.dip2px(context, 15f))
            panel_invite_sign.addView(tv_invite_sing_title, tv_invite_sing_title_param)

            val separator_line = View(context)
            separator_line.setBackgroundColor(context.getResources().getColor(R.color.color_line_bg))
            separator_line.layoutParams = LinearLayout.LayoutParams(SizeUtil.dip2px(context, 220f), SizeUtil.dip2px(context, 1f))
            panel_invite_sign.addView(separator_line)

            val panel_invite_sign_product = LinearLayout(context)
            panel_invite_sign_product.orientation = LinearLayout.HORIZONTAL
            val panel_invite_sign_product_param: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            panel_invite_sign_product_param.setMargins(SizeUtil.dip2px(context, 10f), SizeUtil.dip2px(context, 15f), SizeUtil.dip2px(context, 20f), SizeUtil.dip2px(context, 10f))
            panel_invite_sign_product.layoutParams = panel_invite_sign_product_param

            val img_signing = ImageView(context)
            img_signing.layoutParams = LinearLayout.LayoutParams(SizeUtil.dip2px(context, 58f), SizeUtil.dip2px(context, 58f))
            img_signing.setImageResource(R.mipmap.ic_serve_product_tag)
            panel_invite_sign_product.addView(img_signing)

            val tv_signing = TextView(context)
            tv_signing.setTextColor(context.getResources().getColor(R.color.color_gray_333333))
            tv_signing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            tv_signing.maxLines = 1
            tv_signing.setText(invite.productName)
            val tv_signing_param: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            tv_signing_param.setMargins(SizeUtil.dip2px(context, 10f), 0, 0, 0)
            panel_invite_sign_product.addView(tv_signing, tv_signing_param)

            // The sender's own invite shows the local user's name and avatar and gets no click
            // handler.
            if (isSelf()) {
                holder.tvNameRight.setText(GlobalState.userInfo?.nickName)
                GlideUtil.loadAvatar(context, GlobalState.userInfo?.avatar, holder.rightAvatar)
                getBubbleView(holder).setBackgroundResource(R.drawable.im_message_bg_right_white)
            } else {
                GlideUtil.loadAvatar(context, leftAvatar, holder.leftAvatar)
                holder.tvNameLeft.setText(message.senderProfile?.nickName)
                // Only invites from others are clickable, and the click passes the decoded
                // InviteSignInfo to the adapter with 0 as the second argument.
                panel_invite_sign.setOnClickListener {
                    adapter.event(invite, 0)
                }
            }

            panel_invite_sign.addView(panel_invite_sign_product)

            // Holders are reused, so clearView removes the previous message's child views and
            // bubble click listener before the card is added.
            clearView(holder)
            getBubbleView(holder).addView(panel_invite_sign)
            showStatus(holder)
        } else if (invite.type.equals(SIGN_SUCCESS)) {
            // clearView still empties the bubble; hiding both panels afterwards leaves only the
            // system text, whose timestamp text from getBubbleView is then replaced.
            clearView(holder)
            holder.llPanelLeft.visibility = View.GONE
            holder.rlPanelRight.visibility = View.GONE
            holder.tvSystemMessage.visibility = View.VISIBLE
            if (isSelf()) {
                holder.tvSystemMessage.setText("你成功签约了产品：${invite.productName}")
            } else {
                // For the other side the sender's identifier is shown, not its nickname.
                holder.tvSystemMessage.setText("${message.senderProfile.identifier}成功签约了你的产品${invite.productName}")
            }
        } else {
            // Any other type hides the whole row, including the time header.
            holder.llPanelLeft.visibility = View.GONE
            holder.rlPanelRight.visibility = View.GONE
            holder.tvSystemMessage.visibility = View.GONE
        }
    }
}
