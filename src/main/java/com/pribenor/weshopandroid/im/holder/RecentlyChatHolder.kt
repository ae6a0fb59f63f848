package com.pribenor.weshopandroid.im.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.model.Conversation
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.PrefUtil
import com.pribenor.weshoplib.util.TimeUtil
import com.tencent.imsdk.TIMConversationType
import org.json.JSONObject

/**
 * A row of the recent chats. Name and avatar come from the group or member details cached in
 * PrefUtil (saved by RecentlyChatFragment); while they are not cached the row asks for them with
 * an adapter event Msg(obj1 = conversation) and shows the conversation's own name meanwhile.
 */
class RecentlyChatHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    val tvName: TextView = itemView.findViewById(R.id.tv_name)
    private val ivAvatar: ImageView = itemView.findViewById(R.id.iv_avatar)
    private val tvMessage: TextView = itemView.findViewById(R.id.tv_message)
    private val tvTime: TextView = itemView.findViewById(R.id.tv_time)
    private val tvUnread: TextView = itemView.findViewById(R.id.tv_unread)

    lateinit var conversation: Conversation
    /** the group's name or the member's nickname */
    var chatObjectName = ""
    /** the member's agent id (C2C) */
    var agentId = 0
    var avatar = ""
    /** the group's superior agent (group) */
    var superiorAgentName = ""
    /** the peer: the member's uuid or the group id */
    var identify = ""

    override fun update(obj: Any?, position: Int) {
        conversation = obj as Conversation
        identify = conversation.identify
        chatObjectName = ""
        agentId = 0
        avatar = ""
        superiorAgentName = ""
        val context = itemView.context
        val isGroup = conversation.type == TIMConversationType.Group
        val cached = if (isGroup) {
            PrefUtil.getGroupInfo(context, identify)
        } else {
            PrefUtil.getMemberInfo(context, identify)
        }
        if (cached.isEmpty()) {
            mAdapter.event(Msg(obj1 = conversation), position)
        } else if (isGroup) {
            val json = JSONObject(cached)
            chatObjectName = json.optString("groupName")
            avatar = json.optString("groupAvatar")
            superiorAgentName = json.optString("superiorAgentNickname")
        } else {
            val json = JSONObject(cached)
            chatObjectName = json.optString("nickName")
            avatar = json.optString("avatar")
            agentId = json.optInt("id")
        }
        tvName.text = if (chatObjectName.isEmpty()) conversation.getNames() else chatObjectName
        GlideUtil.loadAvatar(context, avatar, ivAvatar)
        tvMessage.text = conversation.getLastMessageSummary()
        tvTime.text = TimeUtil.getTimeStr(conversation.getLastMessageTime())
        val unread = conversation.getUnreadNum()
        tvUnread.visibility = if (unread > 0) View.VISIBLE else View.GONE
        tvUnread.text = unread.toString()
    }

    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): RecentlyChatHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.im_item_recently_chat, parent, false)
            return RecentlyChatHolder(view, adapter)
        }
    }
}
