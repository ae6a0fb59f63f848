/*
 * Shows the products of one category as a vertical list with pull-to-refresh, and opens a
 * product's detail screen when an item is tapped. getInstance stores the category id in the
 * arguments, and onActivityCreated reads it back before wiring the list and making the first
 * request. reqProductList fetches on a background thread, then on the UI thread resets the refresh
 * state, parses the body into ProductListBean and branches on its code. A failed request hides the
 * list and shows a network error view whose retry runs the same request again.
 */
package com.pribenor.weshopandroid.product.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.product.R
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshoplib.adapter.ProductListAdapter
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.ProductInfo
import com.pribenor.weshoplib.model.ProductListBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.view.NetworkStateView
import com.quarafen.android.modularization.call
import com.google.gson.GsonBuilder
import kotlinx.android.synthetic.main.product_f_product_list_new.*
import org.jetbrains.anko.doAsync

class ProductListNewFragment : BaseSupportFragment() {

    /**
     * Stays 0 until onActivityCreated copies it from the arguments, so requests only start after
     * that.
     */
    var categoryId = 0

    val adapter by lazy {
        // The event id is ignored, so every event from the adapter opens the detail screen; the
        // cast expects a Msg whose obj1 is a ProductInfo and throws otherwise.
        ProductListAdapter(object : UIEventInterface {
            override fun event(obj: Any?, id: Int) {
                val info = (obj as Msg).obj1 as ProductInfo
                startProductDetailActivity(info)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.product_f_product_list_new
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Requires arguments, so the fragment must be built through getInstance; a bare
        // constructor leads to a NullPointerException here.
        categoryId = arguments!!.getInt("categoryId")
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recycler_view.adapter = adapter

        layout_swipe_refresh.setOnRefreshListener {
            reqProductList()
        }
        reqProductList()
    }

    private fun reqProductList() {
        // The repository call runs off the main thread, and all view changes are posted back
        // through uiThreadExt.
        doAsync {
            val response = ProductRepo.getProductList(categoryId.toString())
            uiThreadExt {
                // Synthetic view lookups return null once the view is gone, which can happen if
                // the response arrives after the view is destroyed.
                if (layout_swipe_refresh != null) {
                    layout_swipe_refresh.isRefreshing = false
                    layout_swipe_refresh.visibility = View.VISIBLE
                }
                // Clears any earlier error view before the new result is shown.
                dismissNetworkStateUI()
                response.success {
                    val data = GsonBuilder().
                            registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create().
                            fromJson(it.data, ProductListBean::class.java)
                    // For example, code 200 hands data.data.products to the adapter, 4000 logs out
                    // instead, and anything else, such as 500, only shows a toast.
                    if (data.code == 200) {
                        adapter.update(data.data.products)
                    } else if (data.code == 4000) {
                        // Logout goes to the IM module first and then the login module; the list
                        // is left unchanged.
                        call("module_im", "logout")
                        call("module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(data))
                    }
                }
                response.err {
                    ErrorVo(it.responseCode, it.data ?: "")
                    if (layout_swipe_refresh != null) {
                        // Hides the list so that the network error view is what the user sees.
                        layout_swipe_refresh.visibility = View.INVISIBLE
                        showNetworkError(object : NetworkStateView.Callback {
                            override fun refresh() {
                                reqProductList()
                            }
                        })
                    }
                }
            }
        }
    }

    private fun startProductDetailActivity(productInfo: ProductInfo) {
        val intent = Intent(context,ProductDetailActivity::class.java)
        intent.putExtras(Bundle().apply {
            putInt("productId",productInfo.id)
            // Detail is always opened with isWithAgentId set to false from this screen.
            putBoolean("isWithAgentId",false)
        })
        startActivity(intent)
    }

    companion object {
        fun getInstance(categoryId: Int): ProductListNewFragment {
            val fragment = ProductListNewFragment()
            val bundle = Bundle()
            bundle.putInt("categoryId",categoryId)
            fragment.arguments = bundle
            return fragment
        }
    }

}
