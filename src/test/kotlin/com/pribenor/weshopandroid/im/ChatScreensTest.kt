/*
 * Exercises the chat screens under Robolectric: opening a chat through the module call, sending in
 * a group, the recent-chats list, the one-time IM set-up, the big-boss list's paging, and a
 * product invitation sent and signed in chat. IMManager.login switches the signed-in IM user, so
 * two-party tests act as one user and then as the other against the in-process backend behind
 * LoopbackServer. chatWith builds a ChatActivity with the extras a list of people passes, and
 * chat() pulls out its single ChatFragment. Waiting uses until, ShopSession.idle and the main
 * looper, and every ChatActivity a test builds is destroyed at its end.
 */
package com.pribenor.weshopandroid.im

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshopandroid.ShopSession
import com.pribenor.weshopandroid.ShopSession.until
import com.pribenor.weshopandroid.im.fragment.BigBossListFragment
import com.pribenor.weshopandroid.im.group.ChatRoomFragment
import com.pribenor.weshopandroid.im.group.chat.ChatFragment
import com.pribenor.weshopandroid.product.layOut
import com.pribenor.weshopandroid.product.openHome
import com.pribenor.weshopandroid.product.seller
import com.pribenor.weshopandroid.product.shownDialog
import com.pribenor.weshopandroid.product.tap
import com.pribenor.weshopandroid.product.user
import com.pribenor.weshopandroid.product.views
import com.pribenor.weshoplib.repository.LoopbackServer
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshopandroid.im.adapter.RecentlyChatAdapter
import com.pribenor.weshopandroid.im.fragment.recent_chat.RecentlyChatFragment
import com.pribenor.weshopandroid.im.holder.RecentlyChatHolder
import com.pribenor.weshopandroid.im.manager.IMManager
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.InviteSignInfo
import com.pribenor.weshoplib.model.MyAgentProductBean
import com.pribenor.weshoplib.model.MyAgentProductInfo
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.TimeUtil
import com.google.gson.Gson
import com.pribenor.weshopandroid.user.profile.activity.AccountInfoActivity
import org.robolectric.shadows.ShadowToast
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopbackend.Account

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
        // The IM module must be registered before call can route "module_im" and "open_chat" to
        // it.
        ModuleManager.registerModule(ModuleIM())
        // The lambda fills the bundle the module reads; the chat activity's extras come from it.
        call(context, "module_im", "open_chat") {
            bundle.putString("agentId", "7")
            bundle.putString("uuid", "u7")
        }
        // Started from the application context, so it is the application's shadow that records it.
        val started = shadowOf(context).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        assertEquals("u7", started.getStringExtra("uuid"))
    }

    @Test
    fun aGroupChatSendsToTheGroup() {
        IMManager.login("gc_alice", "sig")
        val intent = Intent(context, ChatActivity::class.java)
            .putExtra("memberName", "品类群").putExtra("group", Group("品类", -1, "gc_group"))
        // A Group extra in place of a peer's uuid makes the activity open a group conversation.
        val controller = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        controller.get().findViewById<EditText>(R.id.et_content).setText("大家好")
        controller.get().findViewById<TextView>(R.id.tv_send).performClick()

        // Sending must leave exactly one conversation, of Group type and keyed by the group's id
        // string; single() fails if the send made any other.
        val conversation = TIMManagerExt.getInstance().conversationList.single()
        assertEquals(TIMConversationType.Group, conversation.type)
        assertEquals("gc_group", conversation.peer)
        controller.destroy()
    }

    @Test
    fun theRecentChatsShowEachPeerWithItsLastMessage() {
        // rc_bob sends to rc_alice before rc_alice signs in, so the list opened afterwards holds
        // that conversation with one unread message.
        IMManager.login("rc_bob", "sig")
        val msg = TIMMessage()
        msg.addElement(TIMTextElem().apply { text = "你好" })
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "rc_alice").sendMessage(msg, object : TIMValueCallBack<TIMMessage> {
            override fun onSuccess(msg: TIMMessage?) {}
            override fun onError(code: Int, desc: String?) {}
        })
        IMManager.login("rc_alice", "sig")
        // The row's name comes from the member info cached for the peer, so it is stored as JSON
        // before the fragment loads.
        PrefUtil.setMemberInfo(context, "rc_bob", JSONObject().put("nickName", "Bob").put("avatar", "").put("id", 7).toString())
        // SingleFragmentActivity picks its fragment by the class name in the "bundle" extra.
        val bundle = Bundle().apply { putString(SingleFragmentActivity.FRAGMENT_NAME, RecentlyChatFragment::class.java.name) }
        val controller = Robolectric.buildActivity(SingleFragmentActivity::class.java,
            Intent(context, SingleFragmentActivity::class.java).putExtra("bundle", bundle)).setup()
        // Runs the posted main-thread work, so the list is filled before its views are read.
        shadowOf(Looper.getMainLooper()).idle()
        val view = controller.get().currentFragment.view!!
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        // Measuring and laying out at exactly 480x2000 gives the RecyclerView room to bind its
        // first rows; without it findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        val row = list.findViewHolderForAdapterPosition(0) as RecentlyChatHolder
        assertEquals("Bob", row.tvName.text.toString())
        assertEquals("你好", row.itemView.findViewById<TextView>(R.id.tv_message).text.toString())
        // The one message sent above, not yet read, makes the unread count 1.
        assertEquals("1", row.itemView.findViewById<TextView>(R.id.tv_unread).text.toString())
        // a new list of conversations replaces the rows
        (controller.get().currentFragment as RecentlyChatFragment).initView(emptyList())
        // initView with an empty list leaves the adapter with no data at all.
        assertEquals(0, (list.adapter as RecentlyChatAdapter).dataList.size)
        controller.destroy()
    }

    @Test
    fun theIMIsSetUpOnce() {
        IMManager.init()
        val config = TIMManager.getInstance().userConfig
        IMManager.init()
        // assertSame compares identity, so a second init that made even an equal new config would
        // fail.
        assertSame(config, TIMManager.getInstance().userConfig)
    }

    /** Opens the chat with [peer] as one does from a list of people. */
    private fun chatWith(peer: Account) =
        Robolectric.buildActivity(ChatActivity::class.java, Intent(context, ChatActivity::class.java)
            .putExtra("agentId", peer.info.id.toString()).putExtra("memberName", peer.info.nickName)
            .putExtra("uuid", peer.uuid).putExtra("isShowMoreTag", true)).setup()

    /**
     * single() fails if the activity holds no ChatFragment or more than one.
     */
    private fun ChatActivity.chat() = supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()

    @Test
    fun theChatTabShowsTheUserAndTheBigBossesPageByPage() {
        val store = LoopbackServer.backend.store
        // 21 factory accounts, one more than the first page's 20, so the list needs a second page
        // to show them all.
        val bosses = (1..21).map { n -> user("老板$n").also { it.info = it.info.copy(agentType = "FACTORY") } }
        val me = user("聊天甲")
        // Following the first boss makes the follows counter read 1.
        me.follows += bosses[0].info.id
        val (main, _) = openHome()
        main.findViewById<View>(R.id.ll_chat_room).performClick()
        val room = main.supportFragmentManager.fragments.filterIsInstance<ChatRoomFragment>().single()
        // The room fills in the user's profile asynchronously; the user's name showing is the sign
        // it has arrived.
        until { room.view?.findViewById<TextView>(R.id.tv_name)?.text.toString() == "聊天甲" }
        assertEquals("1", room.view!!.findViewById<TextView>(R.id.tv_follows).text.toString())

        room.view!!.findViewById<View>(R.id.tv_2).performClick()
        val list = room.childFragmentManager.fragments.filterIsInstance<BigBossListFragment>().single()
        // Read under the store's own lock, as elsewhere in these tests; it counts every factory
        // account the store holds, not only the 21 made here.
        val all = synchronized(store) { store.accounts.values.count { it.info.agentType == "FACTORY" } }
        // The first page holds 20 of them.
        until { list.dataList.size == 20 }
        val firstPage = list.dataList.map { it.id }
        // the footer of a full page asks for the next one as it shows
        main.layOut()
        // The second page brings the count to every factory account, and the last boss made must
        // be among them.
        until { list.dataList.size == all }
        assertTrue(list.dataList.any { it.nickName == "老板21" })
        // shown again (another tab, then back), the list reloads from its first page
        room.view!!.findViewById<View>(R.id.tv_1).performClick()
        room.view!!.findViewById<View>(R.id.tv_2).performClick()
        until { list.dataList.isNotEmpty() }
        // The same ids in the same order show the reload began again at page one instead of
        // appending.
        assertEquals(firstPage, list.dataList.map { it.id })
    }

    @Test
    fun anAgentInvitesToAProductInChatAndTheInviteeSignsItFromTheBubble() {
        val invitee = user("受邀乙")
        val agent = seller("邀请甲", 1)
        IMManager.init()
        // The agent signs in to IM, so the chat is opened from the agent's side with the invitee
        // as its peer.
        IMManager.login(agent.uuid, "sig")
        val agentChat = chatWith(invitee)
        // Opens the dialog of the agent's products; the wait below holds while the dialog, its
        // list or its adapter are not there yet.
        agentChat.get().findViewById<View>(R.id.tv_send_product).performClick()
        // the agent's products, shown by their pictures
        until { shownDialog().findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount ?: 0 > 0 }
        val products = shownDialog().findViewById<RecyclerView>(R.id.recycler_view)
        // Laid out at a fixed size so the product rows get bound and can be clicked.
        products.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        products.layout(0, 0, 480, 2000)
        // Product 101's position among the adapter's data; indexOfFirst gives -1 if it is missing,
        // and the holder lookup then returns null and !! fails.
        val position = (products.adapter as BaseRvFooterAdapter).dataList.indexOfFirst { (it as MyAgentProductInfo).id == 101 }
        products.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        ShopSession.idle()
        // The confirmation names the product and the peer's nickname.
        assertEquals("你要将智能收款音箱\n发送给受邀乙吗？", shownDialog().findViewById<TextView>(R.id.tv_confirm_content).text.toString())
        // Confirming sends the invitation into the chat.
        shownDialog().tap(R.id.tv_confirm)
        agentChat.destroy()

        // Signs the invitee in to the backend: the store issues the token for later requests, and
        // the global user info is switched to match.
        GlobalState.authToken = synchronized(LoopbackServer.backend.store) { LoopbackServer.backend.store.signIn(invitee) }
        GlobalState.userInfo = invitee.info
        IMManager.login(invitee.uuid, "sig")
        val inviteeChat = chatWith(agent)
        // The invitation is the first message the invitee's chat loads, so the wait is for the
        // list to fill.
        until { inviteeChat.get().chat().adapter.dataList.isNotEmpty() }
        // The product name's text view sits two levels inside the bubble's clickable view, so the
        // click goes to its grandparent.
        inviteeChat.get().layOut().views().first { it is TextView && it.text.toString() == "智能收款音箱" }.let {
            (it.parent.parent as View).performClick()
        }
        ShopSession.idle()
        shownDialog().tap(R.id.tv_confirm)
        // The backend records product 101 for the invitee, and the chat then shows the success
        // line.
        until { 101 in invitee.products }
        until {
            inviteeChat.get().layOut().views().any { it is TextView && it.text.toString() == "你成功签约了产品：智能收款音箱" }
        }
        assertEquals(agent.info.id, invitee.superiors[1])
        // 代理产品 shows it signed today
        val signed = Gson().fromJson(ProductRepo.getMyAgentProduct().data, MyAgentProductBean::class.java).data.agentProducts.single()
        // Only the year-month-day forms are compared, so the check holds at any hour of the day.
        assertEquals(TimeUtil.getTimeYearAndMonthDay(System.currentTimeMillis()), TimeUtil.getTimeYearAndMonthDay(signed.signDate))
        inviteeChat.destroy()
    }

    @Test
    fun anInviteIsRefusedToAnAgentOfTheProductAndSendsTheUnverifiedToVerify() {
        val agent = seller("邀请丙", 1)
        val other = seller("已签丁", 1)
        IMManager.login(other.uuid, "sig")
        // The invitation to product 101 from the first agent, built directly instead of taken from
        // a message.
        val invite = InviteSignInfo(agent.info.nickName, agent.info.id, 101, "智能收款音箱")
        val chat = chatWith(agent)
        // what a tap on the invitation's bubble does
        chat.get().chat().adapter.event(invite, 0)
        ShopSession.idle()
        shownDialog().tap(R.id.tv_confirm)
        // The second seller already holds the product, so the signing is refused with this toast.
        until { ShadowToast.getTextOfLatestToast() == "你已经代理过该产品" }
        chat.destroy()

        // An unverified user taps the same invitation next.
        val newcomer = user("未认证戊", verified = false)
        IMManager.login(newcomer.uuid, "sig")
        val second = chatWith(agent)
        second.get().chat().adapter.event(invite, 0)
        ShopSession.idle()
        shownDialog().tap(R.id.tv_confirm)
        // The account-info screen is started for a result; nextStartedActivityForResult stays null
        // until then, hence the ?. chain.
        until { shadowOf(second.get()).nextStartedActivityForResult?.intent?.component?.className == AccountInfoActivity::class.java.name }
        // Being sent to verify means no signing took place.
        assertTrue(101 !in newcomer.products)
        second.destroy()
    }
}
