/*
 * Runs a keyword search over the home information list and lets the user like or unlike the
 * results. Pressing Enter in the search box starts a request on a background thread, and its JSON
 * reply is parsed on the UI thread into dataList, which the footer adapter shows through picture
 * holders. A holder reports taps as a Msg whose what code decides between opening the detail
 * screen and toggling the like. dataList is the shared state: search results replace it or add to
 * it, the delete button empties it, and like replies change matching entries in place.
 */
package com.pribenor.weshopandroid.information.fragment

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup

import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.information.holder.InformationListPicHolder
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSearchFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.HomeListBean
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.repository.AnnouncementRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg

import org.jetbrains.anko.doAsync

class InformationSearchFragment : BaseSearchFragment() {
    /**
     * Declared as Any, but the like handlers cast every element to HomeListInfo, so only
     * HomeListInfo objects may be added here.
     */
    val dataList = arrayListOf<Any>()
    /**
     * Nothing in this class changes it, so every search asks for page 1 and replaces the earlier
     * results.
     */
    var curPageNo = 1

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rv.adapter = object :
            BaseRvFooterAdapter(object : UIEventInterface {
                override fun event(t: Any?, source: Int) {
                    val msg = t as Msg
                    // what 0 opens InformationActivity with the item's id under "info_id". what 1
                    // reads the item's current islike and sends the opposite request.
                    if (msg.what == 0) {
                        val info = msg.obj1 as HomeListInfo
                        val intent = Intent(activity!!, InformationActivity::class.java)
                        intent.putExtra("info_id", info.id)
                        startActivity(intent)
                    } else {
                        if (msg.what == 1) {
                            val info = msg.obj1 as HomeListInfo
                            if (info.islike) {
                                //cancel info
                                cancelLikeThisInfo(info)
                            } else {
                                //like info
                                likeThisInfo(info)
                            }

                        }
                    }
                }

            }, null) {
            override fun onCreateViewHolderAfterFooter(
                parent: ViewGroup?,
                viewType: Int
            ): BaseViewHolder {
                // Every row is built by InformationListPicHolder, which gets this adapter so it
                // can report events back.
                return InformationListPicHolder.create(parent!!, this)
            }
        }

        editSearch.setOnKeyListener { _, keyCode, event ->
            if(keyCode == KeyEvent.KEYCODE_ENTER){
                // The listener sees both the down and the up event of one Enter press, so reacting
                // only to ACTION_DOWN sends one request per press.
                if(event.action == KeyEvent.ACTION_DOWN){
                    hideSoftInput()
                    reqInformationList()
                }
            }
            // Returning false leaves the key event unconsumed, so the normal Enter handling still
            // runs.
            false
        }

        // Clears the keyword and the list and pushes the empty list to the adapter; emptyUI is
        // left as it was.
        tvDelete.setOnClickListener {
            editSearch.setText("")
            dataList.clear()
            val adapter = rv.adapter as BaseRvFooterAdapter
            adapter.update(dataList)
        }
    }

    //获取头条资讯列表
    private fun reqInformationList() {
        val content = editSearch.text.toString()
        // A blank keyword returns before the loading indicator is shown, so no request is made.
        if(content.isEmpty()){
            return
        }

        showLoading()
        doAsync {
            // Runs off the main thread and asks for pages of 10 items filtered by the keyword.
            val response = AnnouncementRepo.getHomeList(curPageNo, 10, keyword = content)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // The reply body is parsed by a Gson with NullStringToEmptyAdapterFactory
                    // registered.
                    val res = gson.fromJson(it.data, HomeListBean::class.java)
                    when (res.code) {
                        200 -> {
                            // Page 1 replaces the old results, and later pages are added to the
                            // end.
                            if (curPageNo == 1) {
                                dataList.clear()
                            }
                            dataList.addAll(res.data.list)
                            if(dataList.isEmpty()){
                                emptyUI.visibility = View.VISIBLE
                            }else{
                                emptyUI.visibility = View.GONE
                            }
                            val adapter = rv.adapter as BaseRvFooterAdapter
                            // The flag is curPageNo < 10, so it is true for pages 1 through 9.
                            adapter.update(dataList, curPageNo < 10)
                        }

                        else -> {
                            // A reply that arrives but has a code other than 200 shows a toast
                            // built from that reply.
                            toast(ErrorCodeUtil.getErrorMessage(res))
                        }
                    }
                }
                response.err {
                    // On a transport failure the response code and body are wrapped in ErrorVo,
                    // with an empty string when the body is null.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }

            }
        }
    }

    //点赞
    private fun likeThisInfo(info: HomeListInfo) {
        doAsync {
            val response = AnnouncementRepo.likeThisInfo(info.id)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val res = gson.fromJson(it.data, BaseVo::class.java)
                    when (res.code) {
                        200 -> {
                            // The whole list is scanned, and every entry with the same id gets the
                            // new count and a row refresh. A code other than 200 changes nothing
                            // and shows no message.
                            dataList.forEachIndexed { pos, d ->
                                val vo = d as HomeListInfo
                                if (vo.id == info.id) {
                                    // The count is changed locally only after the server returns
                                    // 200, so the list is not reloaded.
                                    vo.likeNum++
                                    vo.islike = true
                                    rv.adapter!!.notifyItemChanged(pos)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //取消点赞
    private fun cancelLikeThisInfo(info: HomeListInfo) {
        doAsync {
            val response = AnnouncementRepo.cancelLikeThisInfo(info.id)
            uiThreadExt {
                response.success {
                    val gson = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val res = gson.fromJson(it.data, BaseVo::class.java)
                    when (res.code) {
                        200 -> {
                            dataList.forEachIndexed { pos, d ->
                                val vo = d as HomeListInfo
                                if (vo.id == info.id) {
                                    // Same as the like path: the local count goes down by one only
                                    // after a 200 reply.
                                    vo.likeNum--
                                    vo.islike = false
                                    rv.adapter!!.notifyItemChanged(pos)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
