/*
 * Shows the recent conversation list and keeps it in order. The presenter's load arrives in
 * initView, which keeps only C2C and Group conversations, wraps them as NormalConversation and
 * passes them on through refresh. New messages arrive in updateMessage, which moves the matching
 * entry into its sorted place or adds a new one. Adapter events ask the presenter for group or
 * member details, which are cached as JSON strings in PrefUtil before every row is redrawn. A tap
 * opens ChatActivity and a long press offers deletion; conversationList is the one list that all
 * of these paths edit.
 */
package com.pribenor.weshopandroid.im.fragment.recent_chat

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import com.prirovia.common.rv.OnRecyclerItemClickListener
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.im.IMPushUtil
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.RefreshNotifier
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshopandroid.im.adapter.RecentlyChatAdapter
import com.pribenor.weshopandroid.im.holder.RecentlyChatHolder
import com.pribenor.weshopandroid.im.manager.MessageFactory
import com.pribenor.weshopandroid.im.model.Conversation
import com.pribenor.weshopandroid.im.model.NormalConversation
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.model.Group
import com.pribenor.weshoplib.model.GroupDetailInfo
import com.pribenor.weshoplib.model.UserInfo
import com.pribenor.weshoplib.mvp.BaseMvpSupportFragment
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.PrefUtil
import com.tencent.imsdk.TIMConversation
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMMessage
import kotlinx.android.synthetic.main.im_fragment_recently_chat.*
import org.json.JSONObject

/**
 * 最近联系人,回话列表
 */
class RecentlyChatFragment : BaseMvpSupportFragment<ConversationContract.View, ConversationPresenter>()
    , ConversationContract.View {


    override var mPresenter = ConversationPresenter()
    /**
     * Backing rows for the adapter. Calling sort() on it relies on Conversation being Comparable.
     * initView clears it and refills it, and refresh hands it to adapter.update.
     */
    private val conversationList = ArrayList<Conversation>()

    /**
     * Built lazily on first use. Each event must carry a Msg whose obj1 is a Conversation, or the
     * casts below throw. A Group conversation requests group details by its identify, and every
     * other type requests member details.
     */
    val adapter: RecentlyChatAdapter by lazy {
        RecentlyChatAdapter(object : UIEventInterface {
            override fun event(`object`: Any?, eventId: Int) {
                val conversation = ((`object` as Msg).obj1 as Conversation)
                if (conversation.type == TIMConversationType.Group) {
                    mPresenter.getGroupDetail(conversation.identify)

                } else {
                    mPresenter.getMemberDetailInfo(conversation.identify)
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.im_fragment_recently_chat
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        // The RecyclerView and adapter are set up before the first load is requested.
        mPresenter.getConversation()
    }


    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(context, OrientationHelper.VERTICAL, false)
        recycler_view.adapter = adapter

        // A tap opens the chat, and a long press shows the delete menu. Both casts below expect a
        // RecentlyChatHolder.
        recycler_view.addOnItemTouchListener(object : OnRecyclerItemClickListener(recycler_view) {
            override fun onItemClick(vh: RecyclerView.ViewHolder) {
                startChatActivity(vh)
            }

            override fun onItemLongClick(vh: RecyclerView.ViewHolder) {
                showDeletePopMenu(vh)
            }
        })
    }


    private fun showDeletePopMenu(vh: RecyclerView.ViewHolder) {
        // context!! throws if the fragment is detached. The menu is anchored to the row's name
        // view.
        val popupMenu = PopupMenu(context!!, (vh as RecentlyChatHolder).tvName)
        popupMenu.menuInflater.inflate(R.menu.im_pop_menu_delete_conversation, popupMenu.menu)

        popupMenu.setOnMenuItemClickListener {
            val conversation = vh.conversation
            // The entry is removed from the local list only if the presenter reports success.
            // Returning true marks the menu click as handled.
            val result = mPresenter.delConversation(conversation.type, conversation.identify)
            if (result) {
                conversationList.remove(conversation)
                RefreshNotifier.refresh()
                toast("删除成功")
            } else {
                toast("删除失败")
            }
            true
        }

        popupMenu.show()
    }


    private fun startChatActivity(vh: RecyclerView.ViewHolder) {
        val holder = vh as RecentlyChatHolder
        val conversation = holder.conversation
        val name = holder.chatObjectName
        val agentId = holder.agentId
        val avatar = holder.avatar


        // Only Group and C2C open a chat, and any other type is ignored. A group gets a Group
        // built from superiorAgentName, -1 and the group id. A C2C chat gets agentId as a string,
        // the avatar and holder.identify as uuid.
        if (conversation.type == TIMConversationType.Group) {
            val groupId = holder.conversation.identify
            val intent = Intent(activity, ChatActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("group", Group(holder.superiorAgentName, -1, groupId))
            bundle.putString("memberName", name)
            intent.putExtras(bundle)
            startActivity(intent)
        } else if (conversation.type == TIMConversationType.C2C) {
            val intent = Intent(activity, ChatActivity::class.java)
            val bundle = Bundle()
            bundle.putString("agentId", agentId.toString())
            bundle.putString("memberName", name)
            bundle.putString("avatar", avatar)
            bundle.putString("uuid", holder.identify)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the fragment becomes visible, the list is re-sorted, IMPushUtil is reset and
        // every row is redrawn.
        conversationList.sort()

        IMPushUtil.reset()
        adapter.notifyDataSetChanged()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Runs at view teardown. The view callbacks below use recycler_view and layout_empty_list,
        // which exist only while the view does.
        mPresenter.clearObserver()
    }


    override fun showLoadingDialog() {
    }

    override fun dismissLoadingDialog() {
    }

    /**
     * Rebuilds the list from scratch. For example, input [C2C, System, Group] gives two rows, and
     * refresh then sorts them and hides the empty layout.
     */
    override fun initView(conversationList: List<TIMConversation>) {
        this.conversationList.clear()
        for (conversation in conversationList) {
            //过滤非会话
            if (conversation.type == TIMConversationType.C2C || conversation.type == TIMConversationType.Group) {
                this.conversationList.add(NormalConversation(conversation))
            }
        }
        refresh()
    }

    override fun showEmptyListUI() {
        // This is the only place that shows the empty layout. The next refresh hides it again.
        layout_empty_list.visibility = View.VISIBLE
        tv_hint.text = "暂无消息"
    }


    override fun updateMessage(message: TIMMessage?) {
        // A null message changes no data and only redraws the current rows.
        if (message == null) {
            adapter.notifyDataSetChanged()
        } else {
            val conversation = message.conversation
            // The wrapper is used only to find an equal entry, and a match replaces it.
            var newConversation = NormalConversation(conversation)
            val lastMessage = MessageFactory.getMessage(message)
            for (itConversation in this.conversationList) {
                // Matching an existing entry reuses that instance and, when the message can be
                // built, removes it, so re-adding it below moves it into its sorted place instead of
                // duplicating it. The loop breaks right after the match because the list may be
                // changed while it is being iterated.
                if (newConversation == itConversation) {
                    newConversation = itConversation as NormalConversation
                    if (lastMessage != null) conversationList.remove(itConversation)
                    break
                }
            }
            // A conversation not already listed is added only when MessageFactory builds a
            // message. With null, nothing is added or removed, and refresh just redraws.
            if (lastMessage != null) {
                newConversation.setLastMessage(lastMessage)
                conversationList.add(newConversation)
                conversationList.sort()
            }
            refresh()
        }
    }

    /**
     * Stores the group's name, avatar and superior agent nickname as one JSON string under
     * groupId. It then redraws every row.
     */
    override fun saveGroupDetailInfo(groupDetailInfo: GroupDetailInfo, groupId: String) {
        val jsonobj = JSONObject()
        jsonobj.put("groupName", groupDetailInfo.groupName)
        jsonobj.put("groupAvatar", groupDetailInfo.groupAvatar)
        jsonobj.put("superiorAgentNickname", groupDetailInfo.superiorAgentNickname)
        Log.e("===", "groupJsonObjTOStr:" + jsonobj.toString())
        PrefUtil.setGroupInfo(context!!, groupId, jsonobj.toString())
        adapter.notifyDataSetChanged()
    }


    /**
     * The same caching applies to members, keyed by uuid. cacheTime records
     * System.currentTimeMillis() at the moment of saving, for example 1000 if the clock reads 1000
     * ms.
     */
    override fun saveMemberDetailInfo(membersInfo: UserInfo, uuid: String) {
        val jsonobj = JSONObject()
        jsonobj.put("nickName", membersInfo.nickName)
        jsonobj.put("avatar", membersInfo.avatar)
        jsonobj.put("id", membersInfo.id)
        jsonobj.put("cacheTime", System.currentTimeMillis())
        PrefUtil.setMemberInfo(context!!, uuid, jsonobj.toString())
        adapter.notifyDataSetChanged()
    }


    /**
     * Every list change ends here: the empty layout is hidden, the list is sorted and then given
     * to the adapter.
     */
    override fun refresh() {
        layout_empty_list.visibility = View.GONE
        conversationList.sort()
        adapter.update(conversationList)
    }


}
