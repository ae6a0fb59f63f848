/*
 * Searches one supplier's "sales" salesmen page by page. Enter stores the trimmed keyword and asks
 * for page 1, and the adapter's load-more asks for the next page. reqSalesmen fetches in the
 * background, then on the UI thread replaces or extends dataList and hands it to the adapter with
 * whether more pages remain.
 */
package com.pribenor.weshopandroid.fragment.shop.salesman

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.adapter.salesman.MySaleMansAdapter
import com.pribenor.weshopandroid.im.activity.ChatActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSearchFragment
import com.pribenor.weshoplib.model.MySaleManBean
import com.pribenor.weshoplib.model.MySaleManInfo
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import org.jetbrains.anko.doAsync

/**
 * Finds a supplier's salesmen by nickname (Enter searches), 10 a page. A row's chat button opens
 * the chat, the row the salesman's details.
 */
class SearchSalesmanFragment : BaseSearchFragment() {
    companion object {
        fun getInstance(supplierId: Int): SearchSalesmanFragment {
            val fragment = SearchSalesmanFragment()
            val bundle = Bundle()
            bundle.putInt("supplierId", supplierId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val supplierId by lazy { arguments!!.getInt("supplierId") }
    /**
     * Holds every page loaded for the current keyword; results for page 1 replace it.
     */
    private val dataList = arrayListOf<MySaleManInfo>()
    private var keyword = ""
    private var curPage = 1

    private val adapter by lazy {
        // Events carry a Msg whose obj1 is the row's MySaleManInfo. A what of 1 opens ChatActivity
        // with the agent's id, name, avatar and uuid, a what of 2 opens the details page, and any
        // other value does nothing.
        MySaleMansAdapter(UIEventInterface { o, _ ->
            val msg = o as Msg
            val info = msg.obj1 as MySaleManInfo
            when (msg.what) {
                1 -> {
                    val intent = Intent(activity, ChatActivity::class.java)
                    intent.putExtra("agentId", info.agentId.toString())
                    intent.putExtra("memberName", info.agentNickname)
                    intent.putExtra("avatar", info.agentAvatar)
                    intent.putExtra("uuid", info.uuid)
                    startActivity(intent)
                }
                2 -> start(SalesmanDetailFragment.getInstance(info))
            }
        }, BaseRvFooterAdapter.LoadMore {
            // Advances the page before asking, because reqSalesmen reads curPage when it is
            // called.
            curPage++
            reqSalesmen()
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        editSearch.hint = "搜索销售员昵称"
        adapter.autoLoadMore(true)
        rv.adapter = adapter
        editSearch.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                hideSoftInput()
                keyword = editSearch.text.toString().trim()
                curPage = 1
                reqSalesmen()
            }
            false
        }
        tvDelete.setOnClickListener {
            editSearch.setText("")
            dataList.clear()
            adapter.update(dataList)
        }
    }

    private fun reqSalesmen() {
        // With no keyword no request is made, whether it comes from Enter or from load-more.
        if (keyword.isEmpty()) {
            return
        }
        // The page is captured so that the reply is applied to the page it asked for, even if
        // curPage moves on meanwhile.
        val page = curPage
        showLoading()
        doAsync {
            // 10 rows a page, which the more-pages test below also relies on.
            val response = CommonRepo.getMySalemans(page, 10, supplierId, "sales", nickname = keyword)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create().fromJson(it.data, MySaleManBean::class.java)
                    if (bean.code == 200) {
                        // Page 1 starts a new search, so the old results are dropped first.
                        if (page == 1) {
                            dataList.clear()
                        }
                        dataList.addAll(bean.data.list)
                        emptyUI.visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
                        // More pages remain while the rows asked for so far are fewer than the
                        // total. With 25 in all, page 2 gives 20 < 25 and keeps loading, while
                        // page 3 gives 30 < 25, which is false.
                        adapter.update(dataList, page * 10 < bean.data.total)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    // Transport failures show the network message built from the response code and
                    // the body, or from an empty body when there is none.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }
}
