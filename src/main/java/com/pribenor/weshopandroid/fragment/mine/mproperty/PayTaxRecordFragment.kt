/*
 * Shows a paged list of tax payment records, fetched in the background and rendered through
 * PayTaxRecordAdapter. onActivityCreated wires up the toolbar, the list and pull-to-refresh, then
 * requests the first page. reqPayTaxList fetches the page numbered by curPage off the main thread.
 * Back on the UI thread it parses the response and appends the records to dataList. Load-more
 * raises curPage before fetching, while refresh resets it to 1 and clears dataList, so together
 * these two fields decide what the adapter shows.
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
import com.prirovia.common.rv.TouchFixedSwipeRefreshLayout
import com.prirovia.common.rv.UIEventInterface
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.PayTaxRecordAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.PayTaxInfo
import com.pribenor.weshoplib.model.PayTaxListBean
import com.pribenor.weshoplib.repository.PropertyRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import org.jetbrains.anko.doAsync

class PayTaxRecordFragment : BaseSupportFragment() {
    /**
     * Next page to request, starting at 1.
     */
    var curPage = 1
    /**
     * Collects records from every loaded page; the whole list is handed to adapter.update after
     * each successful page.
     */
    val dataList = ArrayList<PayTaxInfo>()

    val adapter: PayTaxRecordAdapter by lazy {
        PayTaxRecordAdapter(object : UIEventInterface {
            override fun event(value: Any?, position: Int) {
                // item events are not handled on this screen
            }
        }, object : BaseRvFooterAdapter.LoadMore {
            override fun loadMoreEvent() {
                // Incremented before the request so that reqPayTaxList fetches the following page.
                curPage ++
                reqPayTaxList()
            }
        })

    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<CustomToolBar>(R.id.toolbar).setBackListener(View.OnClickListener {
            this@PayTaxRecordFragment.activity!!.onBackPressed()
        })

        val manager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        view!!.findViewById<TouchFixedSwipeRefreshLayout>(R.id.layout_swipe_refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // Resetting the page and clearing the list first makes the refreshed first page
                // replace the earlier records instead of being appended to them.
                curPage = 1
                dataList.clear()
                reqPayTaxList()
            }
        })
        // The spinner is shown only for the initial load; dismissLoading in reqPayTaxList hides it
        // after any response.
        showLoading()
        reqPayTaxList()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pay_tax
    }

    private fun reqPayTaxList() {
        doAsync {
            // This call blocks, so it runs on the doAsync background thread; the views are touched
            // only inside uiThreadExt.
            val payTaxList = PropertyRepo.getPayTaxList(curPage)
            uiThreadExt {
                dismissLoading()
                // Stops the pull-to-refresh indicator whether the request succeeded or failed.
                view!!.findViewById<TouchFixedSwipeRefreshLayout>(R.id.layout_swipe_refresh).isRefreshing = false
                payTaxList.success {
                    // The adapter factory parses JSON nulls in string fields as empty strings.
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val bean = gson.fromJson(it.data, PayTaxListBean::class.java)
                    // Only code 200 appends records; any other code shows a message and leaves
                    // dataList unchanged.
                    if (bean.code == 200) {
                        dataList.addAll(bean.data.list)
                        // Pages hold 20 items, so 45 total gives (45 + 19)/20 = 3 pages, and
                        // load-more stays enabled while curPage is 1 or 2.
                        val maxPage = (bean.data.total + 19)/20
                        // The second argument keeps load-more enabled only while pages remain.
                        adapter.update(dataList, curPage<maxPage)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }

                }
                payTaxList.err {
                    // A missing response body becomes an empty string before the error message is
                    // looked up.
                    val errVo = ErrorVo(it.responseCode, it.data?:"")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errVo))
                }
            }
        }
    }
}
