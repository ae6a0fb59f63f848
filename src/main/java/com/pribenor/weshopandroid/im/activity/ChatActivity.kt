/*
 * Hosts the chat screen. It copies the launch extras into a new ChatState, chooses a one-to-one or
 * group chat from agentId, and loads a ChatFragment into the container.
 */
package com.pribenor.weshopandroid.im.activity

import android.os.Bundle
import com.prirovia.common.widget.toolbar.SoftKeyBoardUtil
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.group.chat.ChatFragment
import com.pribenor.weshopandroid.im.group.chat.ChatPresenter
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.model.Group
import com.pribenor.weshoplib.state.ChatState
import com.pribenor.weshoplib.util.PrefUtil

class ChatActivity : BaseSupportActivity() {
    lateinit var chatState: ChatState
    var chatPresenter : ChatPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.im_activity_group_chat)
        SoftKeyBoardUtil.assistActivity(this)
        chatState = ChatState()
        // The extras are required, and launching without them throws here. Missing strings default
        // to empty, so an absent agentId selects group chat.
        val bundle = intent.extras!!
        chatState.agentId = bundle.getString("agentId", "")
        chatState.memeberName = bundle.getString("memberName", "")
        chatState.isShowMoreTag = bundle.getBoolean("isShowMoreTag", false)
        chatState.leftAvatar = bundle.getString("avatar", "")
        chatState.uuid = bundle.getString("uuid", "")
        if (chatState.isShowMoreTag) {
            // Only a true flag is written for this agent id, so a false value leaves any stored
            // flag unchanged.
            PrefUtil.setShowMoreTag(this, chatState.agentId, true)
        }
        // Without an agent id this is a group chat
        if (chatState.agentId.isEmpty()) {
            chatState.isC2CChat = false
            // In group mode the "group" extra must be a Group, because a missing value fails this
            // cast with an exception.
            chatState.group= intent.extras!!.getSerializable("group") as Group
        } else {
            chatState.isC2CChat = true
        }

        // Reuses a ChatFragment the activity already holds instead of adding a second one.
        val chatFragment = findFragment(ChatFragment::class.java)
        if (chatFragment == null) {
            loadRootFragment(R.id.fl_container, ChatFragment())
        } else {
            loadRootFragment(R.id.fl_container, chatFragment)
        }
    }
}
