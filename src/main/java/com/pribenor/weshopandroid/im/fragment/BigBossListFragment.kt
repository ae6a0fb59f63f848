/*
 * Shows a paged list of agents fetched through IMRepo and opens a chat screen when one is tapped.
 * Three triggers call reqChatUserList: the fragment becoming visible, pull-to-refresh and the
 * adapter's load-more footer. The first two reset curPage to 1 and clear dataList, and load-more
 * advances curPage. reqChatUserList fetches off the main thread, then on the UI thread appends the
 * page to dataList and hands the whole list to the adapter through showView. Code 200 fills the
 * list, 4000 calls logout in two modules, and any other code shows a toast.
 */
package com.pribenor.weshopandroid.im.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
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
import org.jetbrains.anko.doAsync

class BigBossListFragment : BaseSupportFragment() {

    override fun getLayoutId(): Int {
        return R.layout.im_fragment_big_boss_list
    }

    /**
     * Built on first use. The tap handler passes the agent's fields to ChatActivity as string
     * extras. Load-more bumps curPage before requesting, so page 2 follows page 1.
     */
    val adapter: ChatRoomListAdapter by lazy {
        ChatRoomListAdapter(object : UIEventInterface {
            override fun event(item: Any?, position: Int) {
                if (item is AgentsInfo) {
                    val intent = Intent(activity, ChatActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("agentId", item.id.toString())
                    bundle.putString("memberName", item.nickName)
                    bundle.putString("avatar", item.avatar)
                    bundle.putString("uuid", item.uuid)
                    // Only the AGENT and FACTORY types get isShowMoreTag. For every other type the
                    // key is left out of the bundle.
                    if (item.agentType == "AGENT" || item.agentType == "FACTORY") {
                        bundle.putBoolean("isShowMoreTag", true)
                    }
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
        }, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                curPage++
                reqChatUserList()
            }
        })
    }

    /**
     * Runs once the view exists, because requireView below needs a non-null view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter.autoLoadMore(true)
        recyclerView.adapter = adapter

        //设置下拉刷新事件
        requireView().findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh).setOnRefreshListener {
            dataList.clear()
            curPage = 1
            reqChatUserList()
        }
    }

    /**
     * Each time the fragment becomes visible it reloads from page 1, dropping any pages loaded
     * earlier.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        dataList.clear()
        curPage = 1
        reqChatUserList()
    }

    var curPage = 1

    val dataList = arrayListOf<AgentsInfo>()

    /**
     * Throws NullPointerException when the fragment currently has no view.
     */
    private fun requireView() = view!!

    private fun reqChatUserList() {
        doAsync {
            // The page size 20 must stay equal to the full page checked in showView.
            val reqChatUserList = IMRepo.getChatUserList(curPage, 20, 2)
            uiThreadExt {
                //取消刷新状态
                requireView().findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh).isRefreshing = false
                reqChatUserList.success {
                    // The body is parsed twice. It is read first as BaseVo just to get the code,
                    // then as ChatUserBean only when the code is 200.
                    val builder = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val vo = builder.fromJson(it.data, BaseVo::class.java)
                    if (vo.code == 200) {
                        val chatUserListBean = builder.fromJson(it.data, ChatUserBean::class.java)
                        // Appends to the accumulated list, so every reload path must clear
                        // dataList first, or earlier pages show twice. A first page clears it
                        // again, so two reloads in flight don't list the agents twice.
                        if (curPage == 1) dataList.clear()
                        dataList.addAll(chatUserListBean.data.agents)
                        showView(chatUserListBean.data.agents.size)
                    } else if (vo.code == 4000) {
                        // Logout is delegated by module name through call. dataList and the
                        // adapter are left as they were.
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                reqChatUserList.err {
                    // A null error body becomes an empty string before the message is looked up.
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * count is the size of the newest page only, while dataList holds every page loaded. For
     * example, 20 new agents keep load-more on, and 7 turn it off. An empty list shows the empty
     * layout and disables load-more.
     */
    private fun showView(count: Int) {
        if (dataList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.layout_empty_list).visibility = View.VISIBLE
            adapter.update(dataList, false)
        } else {
            requireView().findViewById<LinearLayout>(R.id.layout_empty_list).visibility = View.GONE
            // a full page means there may be another
            adapter.update(dataList, count >= 20)
        }
    }
}
