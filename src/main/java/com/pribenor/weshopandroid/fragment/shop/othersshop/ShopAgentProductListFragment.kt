/*
 * Shows a two-column grid of the products listed by one agent, whose id comes from the fragment
 * arguments set by getInstance. reqShopDetail fetches the shop detail on a background thread, then
 * on the UI thread parses it, caches it in data together with agentName, and hands the product
 * list to the adapter. onResume fetches again only while that cache is still null, but
 * pull-to-refresh always fetches. Tapping a product opens ProductDetailActivity, with agent
 * details unless the agent is the logged-in user.
 */
package com.pribenor.weshopandroid.fragment.shop.othersshop

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.MyAgentProductAdapter
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.AgentProductInfo
import com.pribenor.weshoplib.model.ShopDetailBean
import com.pribenor.weshoplib.model.ShopDetailInfo
import com.pribenor.weshoplib.repository.CommonRepo
import com.pribenor.weshoplib.state.GlobalState
import com.pribenor.weshoplib.util.ErrorCodeUtil
import kotlinx.android.synthetic.main.fragment_my_product_list.*
import org.jetbrains.anko.doAsync

class ShopAgentProductListFragment : BaseSupportFragment() {

    /**
     * Read lazily, so the fragment must be built with an agentId argument, as getInstance does;
     * with no arguments bundle, arguments!! throws on first access.
     */
    private val agentId: Int by lazy {
        arguments!!.getInt("agentId")
    }

    /**
     * Holds the shop nickname once a fetch succeeds; a tap before that passes the initial empty
     * value on to the product screen.
     */
    var agentName : String=""

    /**
     * Shop detail cached from the last successful fetch; once it is non-null, onResume redraws
     * from it instead of making a new request.
     */
    var data: ShopDetailInfo? = null

    val adapter: MyAgentProductAdapter by lazy {
        MyAgentProductAdapter(object : UIEventInterface {
            override fun event(o: Any?, position: Int) {

                // The cast assumes the adapter reports only AgentProductInfo items; any other
                // object throws ClassCastException here.
                val agentProductInfo = o as AgentProductInfo
                // The current user's own shop opens the product without agent context
                if(GlobalState.userInfo==null||agentId!=GlobalState.userInfo!!.id){
                    startProductDetailActivity(agentProductInfo.proId,agentName)
                }else{
                    val intent = Intent(context, ProductDetailActivity::class.java)
                    intent.putExtra("productId", agentProductInfo.proId)
                    intent.putExtra("isWithAgentId", false)
                    startActivity(intent)
                }
            }
        })
    }

    companion object {
        fun getInstance(agentId: Int): ShopAgentProductListFragment {
            val fragment = ShopAgentProductListFragment()
            val bundle = Bundle()
            bundle.putInt("agentId", agentId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_product_list
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The synthetic view properties exist only after the fragment's view is created, so list
        // and refresh setup happen here rather than in onCreate.
        recycler_view.layoutManager = GridLayoutManager(context!!, 2)
        recycler_view.adapter = adapter

        layout_swipe_refresh.setOnRefreshListener {
            reqShopDetail(agentId)
        }
    }

    override fun onResume() {
        super.onResume()

        // For example, on first show data is null and a request goes out; after coming back from a
        // product screen, the cached products are shown without a network call.
        if (data == null) {
            reqShopDetail(agentId)
        } else {
            adapter.update(data!!.agentProducts)
        }
    }

    private fun reqShopDetail(agentId: Int) {
        doAsync {
            val shopDetail = CommonRepo.getShopDetail(agentId)
            uiThreadExt {
                // The response can arrive after the fragment's view is gone, which leaves the
                // synthetic property null.
                if (layout_swipe_refresh != null) {
                    layout_swipe_refresh.isRefreshing = false
                }

                shopDetail.success {
                    val shopDetailBean = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory())
                            .create()
                            .fromJson<ShopDetailBean>(it.data, ShopDetailBean::class.java!!)

                    // Only code 200 is treated as success; the requested agentId is stamped onto
                    // the parsed data before it is cached.
                    if (shopDetailBean.code == 200) {
                        shopDetailBean.data.agentId = agentId
                        agentName=shopDetailBean.data.nickname
                        this@ShopAgentProductListFragment.data = shopDetailBean.data

                        // Both branches refresh the adapter, so an empty result also clears older
                        // items; only the empty-state view's visibility differs.
                        if (shopDetailBean.data.agentProducts.isEmpty()) {
                            ll_empty_agent_product.visibility = View.VISIBLE
                            adapter.update(shopDetailBean.data.agentProducts)
                        } else {
                            ll_empty_agent_product.visibility = View.GONE
                            adapter.update(shopDetailBean.data.agentProducts)
                        }
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(shopDetailBean))
                    }
                }

                shopDetail.err {
                    // A missing error body becomes an empty string so that ErrorVo always gets a
                    // non-null value.
                    var errorCode = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorCode))
                }
            }
        }

    }

    /**
     * Sends isWithAgentId true with this fragment's agentId and the given name, unlike the
     * own-shop branch in the adapter, which sends false and no agent.
     */
    fun startProductDetailActivity(productId: Int,agentName:String) {
        val intent = Intent(context, ProductDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putInt("productId", productId)
        bundle.putBoolean("isWithAgentId", true)
        bundle.putInt("agentId", agentId)
        bundle.putString("agentName",agentName)
        intent.putExtras(bundle)
        startActivity(intent)
    }
}
