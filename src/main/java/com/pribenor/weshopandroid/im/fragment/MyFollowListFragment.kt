/*
 * Shows a paged list of followed accounts with pull-to-refresh and automatic load-more. Refreshing
 * or becoming visible resets curPage to 1 and clears dataList, then reqMyFollowsList fetches that
 * page off the main thread and handles the result on the UI thread. A code of 200 appends the
 * items and lets showView decide between the empty layout and the list, and whether to keep
 * loading more. Code 4000 calls logout in two modules, and other codes and network errors show a
 * toast. Tapping a row opens ChatActivity with that item's details.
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
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.FollowInfo
import com.pribenor.weshoplib.model.MyFollowsBean
import com.pribenor.weshoplib.repository.IMRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import org.jetbrains.anko.doAsync

class MyFollowListFragment : BaseSupportFragment(){

    /**
     * Page sent with the next request: it starts at 1, is reset to 1 on refresh or visibility, and
     * is raised by one in the load-more callback.
     */
    var curPage=1
    /**
     * Items gathered across all loaded pages; the whole list is passed to the adapter on each
     * update.
     */
    val dataList= ArrayList<FollowInfo>()

    override fun getLayoutId(): Int { return R.layout.im_fragment_my_follow_list }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var mRecyclerView=view!!.findViewById<RecyclerView>(R.id.recycler_view)
        mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter.autoLoadMore(true)
        mRecyclerView.adapter =adapter

        // Clearing and resetting before the request makes a pull-to-refresh reload from page 1
        // instead of appending.
        view!!.findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh).setOnRefreshListener {
            dataList.clear()
            curPage=1
            reqMyFollowsList()
        }

    }

    /**
     * Runs each time the fragment becomes visible, so the list is reloaded from the first page
     * every time it is shown.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        dataList.clear()
        curPage=1
        reqMyFollowsList()
    }

    private fun reqMyFollowsList(){
        doAsync {
            val result= IMRepo.getFollowsList(curPage)
            uiThreadExt{
                // The refresh spinner is stopped before the result is checked, so it also stops on
                // errors.
                if (view!!.findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh)!=null){
                    view!!.findViewById<SwipeRefreshLayout>(R.id.layout_swipe_refresh).isRefreshing=false
                }
                result
                    .success {
                        val gson=GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                        // The body is parsed once as BaseVo only to read its code, and parsed
                        // again as MyFollowsBean on success.
                        val baseVo=gson.fromJson(it.data,BaseVo::class.java)
                        if(baseVo.code==200){
                            val baseVo= gson.fromJson(it.data,MyFollowsBean::class.java)
                            // A second clear on page 1 stops the list from holding page 1 twice
                            // when two page-1 requests both finish.
                            if (curPage == 1) dataList.clear()
                            dataList.addAll(baseVo.data.list)
                            showView(baseVo.data.total)
                        }else if(baseVo.code==4000){
                            // On code 4000 the list is left unchanged and only the two logout
                            // calls run.
                            call(Tool.context,"module_im","logout")
                            call(Tool.context,"module_login","logout")
                        }else{
                            toast(ErrorCodeUtil.getErrorMessage(baseVo))
                        }
                    }
                    .err {
                        // A missing error body is passed on as an empty string.
                        val errorVo=ErrorVo(it.responseCode,it.data?:"")
                        toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                    }

            }
        }
    }

    private fun showView(total:Int){
        if(dataList.isEmpty()){
            view!!.findViewById<LinearLayout>(R.id.layout_empty_list).visibility=View.VISIBLE
            // With no items, load-more is switched off.
            adapter.update(dataList,false)
        }else{
            view!!.findViewById<LinearLayout>(R.id.layout_empty_list).visibility=View.GONE
            // Assumes 20 items per page. For total 45, (45-1)/20 = 2, so load-more stays on while
            // curPage <= 2 (pages 1 to 3). A total of 20 gives 0 and paging stops after page 1.
            val totalPager= (total-1) /20
            adapter.update(dataList,curPage<=totalPager)
        }
    }


    /**
     * Built lazily on first use in onActivityCreated, with one callback for row clicks and one for
     * load-more.
     */
    val adapter:ChatRoomListAdapter by lazy {
        ChatRoomListAdapter(
            UIEventInterface { o, type ->
                var info=o as FollowInfo
                val intent = Intent(activity, ChatActivity::class.java)
                val bundle = Bundle()
                bundle.putString("agentId", info.id.toString())
                bundle.putString("memberName", info.nickName)
                bundle.putString("avatar", info.avatar)
                bundle.putBoolean("isShowMoreTag", true)
                bundle.putString("uuid", info.uuid)
                intent.putExtras(bundle)
                startActivity(intent)
            },
            BaseRvFooterAdapter.LoadMore {
                // The page is advanced before the request, so the response is appended rather than
                // replacing the list.
                curPage += 1
                reqMyFollowsList()
            })

    }

}
