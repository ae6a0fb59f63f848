/*
 * Shows a paged list of chat agents and opens a chat screen when one is tapped. Becoming visible
 * or a pull-to-refresh clears dataList, resets curPage to 1 and calls reqChatUserList. That method
 * fetches on a background thread, then parses the reply on the UI thread and appends the agents.
 * showView then shows or hides the empty layout and tells the adapter whether another page may
 * exist. The adapter's load-more callback advances curPage and fetches again, so dataList and
 * curPage are shared by all of these paths.
 */
package com.pribenor.weshopandroid.im.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshopandroid.im.adapter.ChatRoomListAdapter
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.AgentsInfo
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.ChatUserBean
import com.pribenor.weshoplib.repository.IMRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.im_fragment_chat_room_list.*
import org.jetbrains.anko.doAsync

class OnlineServiceListFragment : BaseSupportFragment() {

    /**
     * The same list is passed to the adapter on every update, so clearing it here also empties
     * what the adapter was given.
     */
    val dataList = arrayListOf<AgentsInfo>()
    /**
     * Created on first use in onActivityCreated. Taps on anything other than an AgentsInfo are
     * ignored.
     */
    val adapter: ChatRoomListAdapter by lazy {
        ChatRoomListAdapter(
            object : UIEventInterface {
                override fun event(obj: Any, index: Int) {
                    if (obj is AgentsInfo) {
                        var intent = Intent(activity, ChatActivity::class.java)
                        var bundle = Bundle()
                        bundle.putString("agentId", obj.id.toString())
                        bundle.putString("memberName", obj.nickName)
                        bundle.putString("avatar", obj.avatar)
                        bundle.putString("uuid", obj.uuid)
                        // For other agent types the isShowMoreTag key is left out of the bundle
                        // entirely.
                        if (obj.agentType == "AGENT" || obj.agentType == "FACTORY") {
                            bundle.putBoolean("isShowMoreTag", true)
                        }
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
            },
            object : BaseRvFooterAdapter.LoadMore {
                override fun loadMoreEvent() {
                    curPage++
                    reqChatUserList()
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.im_fragment_chat_room_list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)
        recycler_view.layoutManager = LinearLayoutManager(context)
        adapter.autoLoadMore(true)
        recycler_view.adapter = adapter
        layout_swipe_refresh.setOnRefreshListener {
            dataList.clear()
            curPage = 1
            reqChatUserList()
        }

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        dataList.clear()
        curPage = 1
        reqChatUserList()

    }


    /**
     * One-based page index; each request asks for 20 items.
     */
    var curPage = 1
    private fun reqChatUserList() {
        doAsync {
            var chatUserList =
                IMRepo.getChatUserList(curPage, 20, 5)
            uiThreadExt {
                // Stopped before the result is checked, so the spinner ends on success and on
                // error alike.
                layout_swipe_refresh.isRefreshing = false
                chatUserList.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create()
                    // Parsed first as BaseVo only to read the code; the full ChatUserBean is
                    // parsed only when the code is 200.
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        var chatUserBean = gson.fromJson(it.data, ChatUserBean::class.java)
                        // Page 1 replaces the list rather than adding to it, even if items were
                        // added after the earlier clear.
                        if (curPage == 1) dataList.clear()
                        dataList.addAll(chatUserBean.data.agents)
                        // Passes the size of this page only, not the running total.
                        showView(chatUserBean.data.agents.size)
                    } else if (vo.code == 4000) {
                        // Code 4000 asks the im and login modules, by name, to log out, and
                        // nothing is added to the list.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                chatUserList.err {
                    // A null body becomes an empty string so ErrorVo always gets text.
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }

    /**
     * Example: a page of 20 items passes true, so the footer may load more; a page of 13 passes
     * false.
     */
    private fun showView(allCount: Int) {

        if (dataList.isEmpty()) {
            layout_empty_list.visibility = View.VISIBLE
            adapter.update(dataList, false)
        } else {
            layout_empty_list.visibility = View.GONE
            // pages of 20 items each: a full page means there may be another
            adapter.update(dataList, allCount >= 20)
        }

    }
}
