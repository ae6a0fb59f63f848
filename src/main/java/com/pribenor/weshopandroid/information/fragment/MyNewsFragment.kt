/*
 * Shows the signed-in user's own posts as a paged, pull-to-refresh list, with any locally saved
 * draft shown first, and lets the user select and delete entries. Every load goes through
 * reqMyNews: it fetches the page held in curPage on a background thread, then parses the JSON on
 * the UI thread and hands it to showMyNews, which rebuilds dataList on page 1 and appends on later
 * pages. Manage mode is a toggle that marks every HomeListInfo and DraftData item so the adapter
 * shows selection. Deleting gathers the selected ids, clears the draft if it was selected, calls
 * the server and then reloads from page 1.
 */
package com.pribenor.weshopandroid.information.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.information.R
import com.pribenor.weshopandroid.information.activity.InformationActivity
import com.pribenor.weshopandroid.information.adapter.MyNewsListAdapter
import com.pribenor.weshopandroid.information.holder.MyNewsHolder
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.DraftData
import com.pribenor.weshoplib.model.HomeList
import com.pribenor.weshoplib.model.HomeListBean
import com.pribenor.weshoplib.model.HomeListInfo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.util.PrefUtil
import com.pribenor.weshoplib.repository.AnnouncementRepo
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.info_fragment_my_news.*

import org.jetbrains.anko.doAsync

class MyNewsFragment : BaseSupportFragment() {

    /**
     * True while the toolbar shows the finish text and the delete button is visible; each list
     * item's own flag is kept in step with it by updateManageUI.
     */
    private var isManageStatus = false
    /**
     * Set during a delete tap when the draft row is selected; deleteMyNew reads it to clear the
     * stored draft.
     */
    private var isDeleteDraft = false

    /**
     * Comma-joined ids of selected server posts, each followed by a comma, e.g. ids 12 and 34 give
     * "12,34,". It is reset before each delete tap.
     */
    private val deletedId: StringBuffer = StringBuffer()
    /**
     * 1-based page number sent to the server; page 1 means replace the list, while higher pages
     * mean append to it.
     */
    private var curPage = 1
    private var maxPage = 1

    val dataList = ArrayList<Any>()
    /**
     * Item events and load-more both go through this adapter. msg.arg1 carries the announcement id
     * when an item is tapped.
     */
    val adapter: MyNewsListAdapter by lazy {
        MyNewsListAdapter(object : UIEventInterface {
            override fun event(obj: Any?, i: Int) {
                val msg = obj as Msg
                if (msg.what == MyNewsHolder.TYPE_EVENT_ONEPICUTE) {
                    val announcementID = msg.arg1
                    start(
                        AnnouncementDetailFragment.newInstance(
                            announcementID
                        )
                    )
                } else if (msg.what == MyNewsHolder.TYPE_EVENT_START_EDIT_NEWS_FRAGMENT) {
                    start(EditNewsFragment())
                }
            }
        }, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                // The page number is bumped before the request, so showMyNews sees curPage > 1 and
                // appends instead of clearing.
                curPage++
                reqMyNews()
            }
        })
    }


    override fun getLayoutId(): Int {
        return R.layout.info_fragment_my_news
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener(View.OnClickListener { activity!!.onBackPressed() })
        initRecyclerView()
        initOnclickEvent()
        showLoading()
    }

    /**
     * Reloads page 1 every time the fragment becomes visible, so returning from the edit or detail
     * screens shows fresh data.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        curPage = 1
        reqMyNews()
    }

    private fun initOnclickEvent() {
        iv_edit_news.setOnClickListener {
            startEditNews()
        }
        // The right toolbar text doubles as the manage-mode toggle; updateManageUI swaps it
        // between two labels.
        toolbar.setRightText("管理")
        toolbar.setRightOptionListener { updateManageUI() }
        tv_delete.setOnClickListener {
            if (dataList.isEmpty()) {
                return@setOnClickListener
            }
            // collect the current selection only
            deletedId.setLength(0)
            isDeleteDraft = false
            dataList.forEach {
                if (it is HomeListInfo && (it as HomeListInfo).isSelected) {
                    deletedId.append("${(it as HomeListInfo).id},")
                }
                if (it is DraftData && (it as DraftData).isSelected) {
                    isDeleteDraft = true
                }
            }
            // Deletion needs at least one selected post or the selected draft; otherwise the user
            // only gets a toast.
            if (deletedId.isEmpty() && !isDeleteDraft) {
                toast("请选择要删除的帖子")
                return@setOnClickListener
            }
            deleteMyNew()
        }

    }

    private fun startEditNews() {
        // Posting is allowed only when the stored authenticationStatus equals 2; any other value,
        // or no user info, shows a toast.
        if (GlobalState.userInfo?.authenticationStatus == 2) {
            start(EditNewsFragment())
        } else {
            toast("账户信息审核通过后才可以发帖")
        }

    }

    private fun startBindPhoneFragment(isAuthenticated: Boolean) {
        call(this, "module_user_profile", "bind_phone") {
            bundle.putBoolean(
                "isAuthenticated",
                isAuthenticated
            )
            // This code is matched in onActivityResult, which copies the returned
            // authenticationStatus into GlobalState.
            bundle.putInt("requestCode", 1000)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            GlobalState.userInfo!!.authenticationStatus =
                data!!.getIntExtra("authenticationStatus", 0)
        }
    }

    private fun initRecyclerView() {

        recycler_view.layoutManager =
            LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        // Together with the LoadMore callback, this lets scrolling to the footer trigger the next
        // page.
        adapter.autoLoadMore(true)
        recycler_view.adapter = adapter
        layout_swipe_refresh.setOnRefreshListener {
            curPage = 1
            reqMyNews()
        }

    }

    /**
     * The flags are flipped on the existing items and the whole list is redrawn.
     */
    private fun updateManageUI() {
        isManageStatus = !isManageStatus
        if (isManageStatus) {
            toolbar.setRightText("完成")
            tv_delete.visibility = View.VISIBLE
            dataList.forEach {
                if (it is HomeListInfo) {
                    (it as HomeListInfo).isManageStatus = true
                }
                if (it is DraftData) {
                    (it as DraftData).isManageStatus = true
                }
            }
        } else {
            toolbar.setRightText("管理")
            tv_delete.visibility = View.GONE
            dataList.forEach {
                if (it is HomeListInfo) {
                    (it as HomeListInfo).isManageStatus = false
                }
                if (it is DraftData) {
                    (it as DraftData).isManageStatus = false
                }
            }
        }
        adapter.update(dataList)
    }

    private fun deleteMyNew() {
        // The draft is cleared locally before the request is sent, and whatever the server returns
        // does not change that. Saving an empty string makes getDraftData fall back to a default
        // DraftData.
        if (isDeleteDraft) {
            (activity as InformationActivity).clearDraftData()
            PrefUtil.saveDraft(context!!, "")
        }
        showLoading()
        doAsync {
            // The request runs even when deletedId is empty, which happens if only the draft was
            // selected.
            val call = AnnouncementRepo.deleteMyNews(deletedId.toString())
            uiThreadExt {
                dismissLoading()
                call.success {
                    val json = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create().fromJson(data, BaseVo::class.java)
                    // Success restores normal mode and reloads from page 1, which rebuilds
                    // dataList from the server response.
                    if (json.code == 200) {
                        toast("删除成功")
                        curPage = 1
                        toolbar.setRightText("管理")
                        isManageStatus = false
                        tv_delete.visibility = View.GONE
                        reqMyNews()
                    } else {
                        toast(
                            ErrorCodeUtil.getErrorMessage(json)
                        )
                    }
                }
                call.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }


    private fun reqMyNews() {
        doAsync {
            val call = AnnouncementRepo.getMyAnnouncementList(curPage)
            uiThreadExt {
                // Guards against the view having been torn down before the response arrives.
                if (layout_swipe_refresh != null) {
                    layout_swipe_refresh.isRefreshing = false
                }
                dismissLoading()
                call.success {
                    val json = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                        .create().fromJson(data, HomeListBean::class.java)
                    // A code other than 200 in a successful HTTP response is turned into a toast
                    // message, and the list stays as it was.
                    if (json.code == 200) {
                        showMyNews(json.data)
                    } else {
                        toast(
                            ErrorCodeUtil.getErrorMessage(json)
                        )
                    }
                }
                call.err {
                    val errorVo = ErrorVo(responseCode, data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }

            }
        }

    }

    private fun showMyNews(data: HomeList) {
        val draftData = getDraftData()
        // The empty view appears only for the first page, when the server list is empty and there
        // is no titled draft either.
        if (curPage == 1 && data.list.isEmpty() && draftData.title.isEmpty()) {
            ll_my_news_empty.visibility = View.VISIBLE
            layout_swipe_refresh.visibility = View.GONE
        } else {
            layout_swipe_refresh.visibility = View.VISIBLE
            ll_my_news_empty.visibility = View.GONE
            if (curPage == 1) {
                dismissLoading()
                dataList.clear()
                // 20 items per page
                maxPage = (data.total + 19) / 20
                // The draft is listed only on page 1, ahead of the server items, and only when it
                // belongs to the current user. Its selection is cleared so an earlier delete
                // choice does not carry over.
                if (draftData.title.isNotEmpty() && draftData.agentId == GlobalState.userInfo!!.id) {
                    draftData.isSelected = false
                    dataList.add(draftData)
                }
            }
            dataList.addAll(data.list)
            // The second argument is true while pages remain, e.g. it is false once curPage
            // reaches maxPage.
            adapter.update(dataList, curPage < maxPage)
        }
    }

    /**
     * Reads the draft JSON saved in preferences. When none is stored, it returns a fresh
     * DraftData, whose title showMyNews checks for emptiness.
     */
    private fun getDraftData(): DraftData {
        var draft = PrefUtil.getDraft(context!!)
        var draftData = DraftData()
        if (draft.isNotEmpty()) {
            draftData = Gson().fromJson(draft, DraftData::class.java)
        }
        return draftData
    }
}
