/*
 * Lists the sales performance of one category's agent products. reqList fetches the list on a
 * background thread. On the main thread it shows the empty view for an empty list and replaces the
 * adapter's rows. The first load and each pull to refresh both go through reqList. The adapter is
 * built along with the fragment; its tap handler reads the tapped product from the Msg and opens
 * the product's chart page in WebViewActivity.
 */
package com.pribenor.weshopandroid.fragment.shop.performance

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.holder.PerformanceListHolder
import com.pribenor.weshoplib.activity.WebViewActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.MyAgentProductBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import kotlinx.android.synthetic.main.fragment_agent_product_info_list.*
import org.jetbrains.anko.doAsync

/**
 * 销售业绩: the sales of each agent product of one category (-1: all), pulled to refresh. A row's
 * button opens the product's sales chart (showChartUrl).
 */
class PerformanceListFragment : BaseSupportFragment() {
    companion object {
        /**
         * The category id is stored in the arguments so it survives recreation. categoryId reads
         * it back with !!, so the fragment must be made here.
         */
        fun getInstance(categoryId: Int): PerformanceListFragment {
            val fragment = PerformanceListFragment()
            val bundle = Bundle()
            bundle.putInt("categoryId", categoryId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val categoryId by lazy { arguments!!.getInt("categoryId") }

    val adapter = object : BaseRvFooterAdapterImpl(UIEventInterface { o, _ ->
        val data = (o as Msg).obj1 as MyAgentDataInfo
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("title", data.proName)
        intent.putExtra("url", data.showChartUrl)
        startActivity(intent)
    }) {
        override fun onCreateViewHolderAfterFooterImpl(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            return PerformanceListHolder.create(parent!!, this)
        }
    }

    override fun getLayoutId() = R.layout.fragment_agent_product_info_list

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        recycler_view.layoutManager = LinearLayoutManager(context!!)
        recycler_view.adapter = adapter
        // A refresh reloads the whole list; this page has no paging.
        layout_swipe_refresh.setOnRefreshListener { reqList() }
        reqList()
    }

    private fun reqList() {
        doAsync {
            val result = ProductRepo.getMyAgentProduct(categoryId)
            uiThreadExt {
                // Uses ?. because the view may be gone by the time the response arrives.
                layout_swipe_refresh?.isRefreshing = false
                result.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create().fromJson(it.data, MyAgentProductBean::class.java)
                    if (bean.code == 200) {
                        val list = bean.data.agentProducts
                        // The empty view is toggled on every load, so a list that becomes
                        // non-empty after a refresh hides it again.
                        empty_ui.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                        adapter.update(list)
                    } else {
                        // Any code other than 200 only shows its message, and the list keeps the
                        // rows it had.
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                result.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }
}
