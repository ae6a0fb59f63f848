/*
 * Shows withdrawal records as a paged list with pull-to-refresh and load-more. onActivityCreated
 * wires the toolbar back button, a CommonAdapter whose load-more callback advances curPage, and a
 * refresh listener that resets paging, then starts the first request behind a loading indicator.
 * reqFetchCashList fetches page curPage on a background thread and handles the result on the UI
 * thread. There it parses the JSON, appends the records to the shared dataList and tells the
 * adapter whether more pages remain. The two callbacks and the first load all mutate curPage and
 * dataList, so each request reads whatever page number was set last.
 */
package com.pribenor.weshopandroid.fragment.mine.mproperty

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.CommonAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.WithdrawCashInfo
import com.pribenor.weshoplib.model.WithdrawCashListBean
import com.pribenor.weshoplib.repository.PropertyRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import kotlinx.android.synthetic.main.fragment_fetch_cash_record.view.*
import org.jetbrains.anko.doAsync

/**
 * @description 提现记录
 */
class WithDrawCashRecordFragment : BaseSupportFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_fetch_cash_record
    /**
     * Holds the records of every page loaded so far and is cleared only by pull-to-refresh, so a
     * load-more request adds to the rows already shown.
     */
    val dataList = arrayListOf<WithdrawCashInfo>()
    var adapter: CommonAdapter? = null
    /**
     * 1-based page number passed to PropertyRepo.getFetchCashList; it is incremented before each
     * load-more request and reset to 1 on refresh.
     */
    var curPage = 1
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view!!.toolbar as CustomToolBar).setBackListener(View.OnClickListener { activity!!.onBackPressed() })
        adapter = CommonAdapter(UIEventInterface { _, _ -> }, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                curPage++
                reqFetchCashList()
            }
        })
        (view!!.recycler_view as RecyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view!!.recycler_view.adapter = adapter
        (view!!.layout_swipe_refresh as SwipeRefreshLayout).setOnRefreshListener {
            // Resetting the page and clearing the list before the request makes the refreshed
            // first page replace the old rows instead of being appended to them.
            curPage = 1
            dataList.clear()
            reqFetchCashList()
        }
        // The loading indicator is shown only for this first load, but dismissLoading runs after
        // every response.
        showLoading()
        reqFetchCashList()
    }

    private fun reqFetchCashList() {
        doAsync {
            val fetchCashList = PropertyRepo.getFetchCashList(curPage)
            uiThreadExt {
                // The refresh spinner is stopped on both success and error, so a failed refresh
                // does not leave it spinning.
                if (view!!.layout_swipe_refresh != null) {
                    view!!.layout_swipe_refresh.isRefreshing = false
                }
                dismissLoading()
                fetchCashList.success {
                    // Builds a Gson with NullStringToEmptyAdapterFactory registered and parses the
                    // response body into WithdrawCashListBean.
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val bean = gson.fromJson(it.data, WithdrawCashListBean::class.java)
                    when (bean.code) {
                        200 -> {
                            // Page count assumes 20 records per page: total 45 gives (45 + 19) / 20 =
                            // 3, so more can load while curPage is 1 or 2.
                            val hasMore = (bean.data.total + 19) / 20
                            dataList.addAll(bean.data.list)
                            // The flag is true only while pages remain; with total 0 the page
                            // count is 0, so the footer stops loading even on page 1.
                            adapter!!.update(dataList, curPage < hasMore)
                        }
                        else -> {
                            toast(ErrorCodeUtil.getErrorMessage(bean))
                        }
                    }
                }
                fetchCashList.err {
                    // A null response body is replaced with an empty string before the error
                    // message is built.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }
}
