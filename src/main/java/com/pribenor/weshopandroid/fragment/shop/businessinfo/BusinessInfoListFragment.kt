/*
 * Shows a pull-to-refresh list of agent products for one category, keeps only POS and SHENKAR
 * entries, and opens a follow-up screen when an entry is tapped. getInstance puts the category id
 * into the arguments, and categoryId reads it lazily. onActivityCreated sets up the list and then
 * loads it. reqProductList fetches on a background thread, then parses, filters into dataList and
 * updates the adapter on the UI thread. Taps come back through the adapter's event callback to
 * handleEvent, which pushes a fragment onto the parent CommonRootFragment.
 */
package com.pribenor.weshopandroid.fragment.shop.businessinfo

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapterImpl
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.TouchFixedSwipeRefreshLayout
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.fragment.shop.CommonRootFragment
import com.pribenor.weshopandroid.holder.business.BusinessInfoHolder
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.MyAgentProductBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import org.jetbrains.anko.doAsync

class BusinessInfoListFragment : BaseSupportFragment() {
    /**
     * Throws if the arguments are absent, so instances need to be built through getInstance.
     */
    val categoryId by lazy {
        arguments!!.getInt("categoryId")
    }

    /**
     * Shared by every request and handed to the adapter, so each load rebuilds this same list.
     */
    val dataList = arrayListOf<MyAgentDataInfo>()

    override fun getLayoutId(): Int = R.layout.fragment_business_info_list

    companion object {
        fun getInstance(categoryId: Int): BusinessInfoListFragment {
            return BusinessInfoListFragment().apply {
                arguments = Bundle().apply {
                    putInt("categoryId", categoryId)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initRecyclerView()
        showLoading()
        reqProductList(categoryId)
    }


    /**
     * Holder events reach handleEvent; the callback's second argument is ignored.
     */
    val adapter: BaseRvFooterAdapterImpl = object : BaseRvFooterAdapterImpl(UIEventInterface { o, _ ->
        handleEvent(o)
    }) {
        override fun onCreateViewHolderAfterFooterImpl(parent: ViewGroup?, viewType: Int): BaseViewHolder = BusinessInfoHolder.create(parent!!, this)
    }

    private fun initRecyclerView() {
        with(view!!.findViewById<RecyclerView>(R.id.recycler_view)) {
            layoutManager = LinearLayoutManager(this@BusinessInfoListFragment.context!!)
            adapter = this@BusinessInfoListFragment.adapter
        }
        with(view!!.findViewById<TouchFixedSwipeRefreshLayout>(R.id.layout_swipe_refresh)) {
            // A pull reloads the same category; the spinner is cleared when the response arrives.
            setOnRefreshListener {
                reqProductList(categoryId)
            }
        }
    }

    private fun reqProductList(cid: Int) {
        // Cleared on the calling thread before the fetch starts. On any error, nothing is added
        // and the adapter is not updated.
        dataList.clear()
        doAsync {
            val response = ProductRepo.getMyAgentProduct(cid)
            uiThreadExt {
                // Loading and refresh indicators stop whatever the outcome.
                dismissLoading()
                if (view!!.findViewById<TouchFixedSwipeRefreshLayout>(R.id.layout_swipe_refresh) != null)
                    view!!.findViewById<TouchFixedSwipeRefreshLayout>(R.id.layout_swipe_refresh).isRefreshing = false
                response.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                    // The body string is parsed into MyAgentProductBean. A code other than 200 is
                    // treated as an app-level failure and shown as a toast.
                    val user = gson.fromJson(it.data, MyAgentProductBean::class.java)
                    if (user.code == 200) {
                        user.data.agentProducts.forEach {
                            // Example: items typed POS, OTHER and SHENKAR yield two rows.
                            if (it.productType == "POS" || it.productType == "SHENKAR") {
                                dataList.add(it)
                            }

                        }
                        // The adapter is updated even when the list is empty, so rows left from an
                        // earlier load are replaced.
                        if (dataList.isEmpty()) {
                            view!!.findViewById<View>(R.id.empty_ui).visibility = View.VISIBLE
                            adapter.update(dataList)
                        } else {
                            view!!.findViewById<View>(R.id.empty_ui).visibility = View.GONE
                            adapter.update(dataList)
                        }
                    } else toast(ErrorCodeUtil.getErrorMessage(user))
                }
                response.err {
                    // Transport failures wrap the response code and body (empty if null) into
                    // ErrorVo for the message.
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }

    }

    private fun handleEvent(event: Any) {
        // The event must be a Msg whose obj1 is a MyAgentDataInfo; anything else throws on the
        // cast.
        val agentProduct = (event as Msg).obj1 as MyAgentDataInfo
        // SHENKAR opens ApplyCardChildFragment and any other type opens SuperCodeProgressFragment;
        // both receive image, name and ctotal. The parent fragment must be a CommonRootFragment.
        if(agentProduct.productType=="SHENKAR"){
            (parentFragment as CommonRootFragment).start(ApplyCardChildFragment.newInstance(agentProduct.smallImgUrl, agentProduct.proName, agentProduct.ctotal))
        }else{
            (parentFragment as CommonRootFragment).start(SuperCodeProgressFragment.getInstance(agentProduct.smallImgUrl, agentProduct.proName, agentProduct.ctotal))
        }

    }

}
