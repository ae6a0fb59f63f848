package com.pribenor.weshopandroid.im

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshopandroid.im.adapter.RecentlyChatAdapter
import com.pribenor.weshopandroid.im.fragment.recent_chat.RecentlyChatFragment
import com.pribenor.weshopandroid.im.holder.RecentlyChatHolder
import com.pribenor.weshopandroid.im.manager.IMManager
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.activity.SingleFragmentActivity
import com.pribenor.weshoplib.model.Group
import com.pribenor.weshoplib.util.PrefUtil
import com.quarafen.android.modularization.ModuleManager
import com.quarafen.android.modularization.call
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMTextElem
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.ext.message.TIMManagerExt
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The chat screens: opening a chat, a group chat, the recent chats; the IM set-up. */
@RunWith(RobolectricTestRunner::class)
class ChatScreensTest {
    @get:Rule
    val settled = Settled()

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Tool.init(context)
    }

    @Test
    fun openChatStartsTheChatWithTheCallersExtras() {
        ModuleManager.registerModule(ModuleIM())
        call(context, "module_im", "open_chat") {
            bundle.putString("agentId", "7")
            bundle.putString("uuid", "u7")
        }
        val started = shadowOf(context).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        assertEquals("u7", started.getStringExtra("uuid"))
    }

    @Test
    fun aGroupChatSendsToTheGroup() {
        IMManager.login("gc_alice", "sig")
        val intent = Intent(context, ChatActivity::class.java)
            .putExtra("memberName", "品类群").putExtra("group", Group("品类", -1, "gc_group"))
        val controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        controller.get().findViewById<EditText>(R.id.et_content).setText("大家好")
        controller.get().findViewById<TextView>(R.id.tv_send).performClick()

        val conversation = TIMManagerExt.getInstance().conversationList.single()
        assertEquals(TIMConversationType.Group, conversation.type)
        assertEquals("gc_group", conversation.peer)
        controller.destroy()
    }

    @Test
    fun theRecentChatsShowEachPeerWithItsLastMessage() {
        IMManager.login("rc_bob", "sig")
        val msg = TIMMessage()
        msg.addElement(TIMTextElem().apply { text = "你好" })
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "rc_alice").sendMessage(msg, object : TIMValueCallBack<TIMMessage> {
            override fun onSuccess(msg: TIMMessage?) {}
            override fun onError(code: Int, desc: String?) {}
        })
        IMManager.login("rc_alice", "sig")
        PrefUtil.setMemberInfo(context, "rc_bob", JSONObject().put("nickName", "Bob").put("avatar", "").put("id", 7).toString())
        val bundle = Bundle().apply { putString(SingleFragmentActivity.FRAGMENT_NAME, RecentlyChatFragment::class.java.name) }
        val controller = Robolectric.buildActivity(SingleFragmentActivity::class.java,
            Intent(context, SingleFragmentActivity::class.java).putExtra("bundle", bundle)).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val view = controller.get().currentFragment.view!!
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        val row = list.findViewHolderForAdapterPosition(0) as RecentlyChatHolder
        assertEquals("Bob", row.tvName.text.toString())
        assertEquals("你好", row.itemView.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals("1", row.itemView.findViewById<TextView>(R.id.tv_unread).text.toString())
        // a new list of conversations replaces the rows
        (controller.get().currentFragment as RecentlyChatFragment).initView(emptyList())
        assertEquals(0, (list.adapter as RecentlyChatAdapter).dataList.size)
        controller.destroy()
    }

    @Test
    fun theIMIsSetUpOnce() {
        IMManager.init()
        val config = TIMManager.getInstance().userConfig
        IMManager.init()
        assertSame(config, TIMManager.getInstance().userConfig)
    }
}
