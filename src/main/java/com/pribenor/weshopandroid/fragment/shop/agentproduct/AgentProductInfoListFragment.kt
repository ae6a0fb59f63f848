/*
 * Shows the agent products of one category in a pull-to-refresh list. The category comes from the
 * "productType" argument that getInstance sets. onActivityCreated sets up the list and refresh
 * listener, then starts the first fetch. Each fetch calls ProductRepo on a background thread, then
 * on the UI thread parses the JSON and either fills the adapter or shows a toast. Row events
 * arrive as a Msg and open either the agreement page or a policy dialog.
 */
package com.pribenor.weshopandroid.fragment.shop.agentproduct

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.AgentProductInfoListAdapter
import com.pribenor.weshopandroid.fragment.shop.CommonRootFragment
import com.pribenor.weshopandroid.view.dialog.PolicyDetailDialog
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.fragment.ContractDetailFragment
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.model.MyAgentProductBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import kotlinx.android.synthetic.main.fragment_agent_product_info_list.*
import org.jetbrains.anko.doAsync

class AgentProductInfoListFragment : BaseSupportFragment() {
    /**
     * Read lazily from arguments; `!!` throws if the fragment was built without a bundle, so
     * create it through getInstance.
     */
    val categoryId: Int by lazy {
        this.arguments!!.getInt("productType")
    }
    val adapter: AgentProductInfoListAdapter by lazy {
        AgentProductInfoListAdapter(UIEventInterface { o, i ->
            var msg = o as Msg
            // obj1 is cast without a check, so every row event must carry a MyAgentDataInfo.
            val data: MyAgentDataInfo = msg.obj1 as MyAgentDataInfo
            // Only what == 1 pushes the agreement page, and that cast requires the parent to be a
            // CommonRootFragment; every other value opens the policy dialog.
            if (msg.what == 1) {
                (parentFragment as CommonRootFragment).start(
                    ContractDetailFragment.getInstance(
                        data.agreementLink,
                        "协议"
                    )
                )
            } else {
                PolicyDetailDialog.getInstance(data.showPolicyUrl).show(
                    childFragmentManager,
                    PolicyDetailDialog::class.java.name
                )
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_agent_product_info_list
    }

    // 代理商品
    companion object {
        fun getInstance(type: Int): AgentProductInfoListFragment {
            var fragment = AgentProductInfoListFragment()
            var bundle = Bundle()
            bundle.putInt("productType", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initRecyclerView()
        reqList(categoryId)
    }

    private fun reqList(categoryId: Int) {
        doAsync {
            val result = ProductRepo.getMyAgentProduct(categoryId)
            uiThreadExt {
                // The refresh spinner stops before the outcome is checked, so it clears on success
                // and on failure alike.
                layout_swipe_refresh.isRefreshing = false
                result.success {
                    val obj = GsonBuilder()
                        .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                        .create().fromJson(it.data, MyAgentProductBean::class.java)

                    // A transport success can still carry a non-200 code in the body;
                    // ErrorCodeUtil then turns that code into the toast text.
                    if (obj.code == 200) { //服务器状态码为200
                        val list = obj.data.agentProducts
                        // Both branches pass the list to the adapter, even an empty one; only the
                        // visibility of empty_ui differs.
                        if (list.isEmpty()) {
                            empty_ui.visibility = View.VISIBLE
                            adapter.update(list)
                        } else {
                            empty_ui.visibility = View.GONE
                            adapter.update(list)
                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(obj))
                    }
                }
                result.err {
                    // A missing error body becomes an empty string.
                    var code = ErrorVo(
                        it.responseCode,
                        it.data ?: ""
                    )
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(code))
                }
            }
        }
    }

    private fun initRecyclerView() {
        recycler_view.layoutManager =
            LinearLayoutManager(context!!)
        recycler_view.setAdapter(adapter)
        // Each swipe repeats the fetch for the same category.
        layout_swipe_refresh.setOnRefreshListener { reqList(categoryId) }
    }

}
