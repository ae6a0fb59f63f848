/*
 * Shows the agent brands of one category in a list and opens a detail screen for a tapped item.
 * onActivityCreated wires up the list and pull-to-refresh first, then fetches the list. Each fetch
 * runs off the main thread and hands its result back to the main thread, which parses it, fills
 * the adapter and switches the empty view. Item clicks go from the adapter's event callback to
 * handleTypeEvent, which pushes the next screen onto the parent CommonRootFragment.
 */
package com.pribenor.weshopandroid.fragment.shop.salesman

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.CommonRootFragment
import com.pribenor.weshopandroid.holder.salesman.MyAgentBrandHolder
import com.pribenor.weshopandroid.product.fragment.ProductRecommendFragment
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.MyAgentBrandBean
import com.pribenor.weshoplib.model.MyAgentBrandInfo
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import com.prirovia.common.http.ErrorVo
import kotlinx.android.synthetic.main.fragment_my_agent_brand_list.*
import org.jetbrains.anko.doAsync

class MyAgentBrandListFragment : BaseSupportFragment() {

    /**
     * Read on first use; arguments!! throws if the fragment was made without an arguments bundle,
     * so build it through getInstance.
     */
    private val categoryId: Int by lazy { arguments!!.getInt(CARD_ID) }

    companion object {
        private const val CARD_ID = "categoryId"

        /**
         * Keeping the id in the arguments bundle lets the framework restore it when the fragment
         * is recreated.
         */
        fun getInstance(categoryId: Int): MyAgentBrandListFragment {
            return MyAgentBrandListFragment().apply {
                val bundle = Bundle()
                bundle.putInt(CARD_ID, categoryId)
                arguments = bundle
            }
        }
    }

    /**
     * The holder reports clicks through this callback; only the event object is used, and the int
     * argument is ignored.
     */
    val adapter = object : BaseRvFooterAdapterImpl(object : UIEventInterface {
        override fun event(o: Any, i: Int) {
            handleTypeEvent(o)
        }
    }) {
        // Every row type past the footer gets a MyAgentBrandHolder bound to this adapter.
        override fun onCreateViewHolderAfterFooterImpl(parent: ViewGroup?, viewType: Int) = MyAgentBrandHolder.create(parent!!, this)
    }

    override fun getLayoutId() = R.layout.fragment_my_agent_brand_list

    /**
     * The layout's views exist by now, so the list is set up before the first request fills it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        reqList(categoryId)
    }

    private fun handleTypeEvent(e: Any?) {
        // Events that are not Msg throw here. Codes other than the holder's two events are ignored.
        e as Msg
        when (e.what) {
            MyAgentBrandHolder.TYPE_EVENT_VIEW_DETAIL -> {
                // obj1 must be a MyAgentBrandInfo and the parent must be a CommonRootFragment, or
                // the cast throws.
                val info = e.obj1 as MyAgentBrandInfo
                (parentFragment as CommonRootFragment).start(MySalesmanRootFragment.getInstance(info))
            }
            MyAgentBrandHolder.TYPE_EVENT_RECRUIT -> {
                val info = e.obj1 as MyAgentBrandInfo
                (parentFragment as CommonRootFragment).start(ProductRecommendFragment.getInstance(info.adWords, info.name, info.shareUrl, info.icon))
            }
            else -> {
            }
        }
    }

    /**
     * 请求
     */
    private fun reqList(type: Int) {
        // The repository call runs in the background, and all view work waits for uiThreadExt.
        doAsync {
            val response = ProductRepo.getMyAgentBrand(type)
            uiThreadExt {
                //关闭动画
                if (layout_swipe_refresh != null) {
                    layout_swipe_refresh.isRefreshing = false
                }
                response.success {
                    // A new Gson with the factory registered parses the response body on each
                    // call.
                    val data = GsonBuilder().apply {
                        registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                    }.create().fromJson(it.data, MyAgentBrandBean::class.java)
                    // Only code 200 updates the list; any other code shows the mapped error
                    // message as a toast.
                    if (data.code == 200) {
                        // On an empty list the adapter is cleared and the empty view is shown.
                        if (data.data.isEmpty()) {
                            empty_ui.visibility = View.VISIBLE
                            adapter.update(data.data)
                        } else {
                            empty_ui.visibility = View.GONE
                            adapter.update(data.data)
                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(data))
                    }
                }
                response.err {
                    // For a failed request, a null body becomes an empty message before the
                    // network error text is looked up.
                    val vo = ErrorVo(code = it.responseCode, msg = it.data
                            ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }

    }

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(context!!, RecyclerView.VERTICAL, false)
        recycler_view.adapter = adapter
        adapter.autoLoadMore(true)
        // A pull re-fetches the same category and replaces the list; the spinner stops when the
        // response arrives.
        layout_swipe_refresh.setOnRefreshListener {
            reqList(categoryId)
        }
    }
}
