/*
 * Runs a keyword product search, shows the results in a list and opens a product detail screen
 * when a row is tapped. Pressing Enter in the search box calls reqProductList, which runs the
 * search off the main thread and then, on the UI thread, parses the reply and fills the shared
 * dataList. The clear button empties that same list.
 */
package com.pribenor.weshopandroid.fragment.product

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.holder.homepage.ProductListHolder
import com.pribenor.weshopandroid.product.activity.ProductDetailActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSearchFragment
import com.pribenor.weshoplib.model.ProductInfo
import com.pribenor.weshoplib.model.ProductListBean
import com.pribenor.weshoplib.repository.ProductRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.Msg
import org.jetbrains.anko.doAsync

class ProductSearchFragment : BaseSearchFragment() {

    /**
     * The backing list handed to the adapter on every update; search results and the clear button
     * both clear and refill this one instance.
     */
    val dataList = arrayListOf<ProductInfo>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        rv.adapter = object : BaseRvFooterAdapter(object : UIEventInterface {
            override fun event(o: Any?, index: Int) {
                // Row events must carry a Msg whose arg1 is the product id; any other object type
                // throws ClassCastException here.
                val msg = o as Msg
                val productId = msg.arg1
                val intent = Intent(context, ProductDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putInt("productId", productId)
                bundle.putBoolean("isWithAgentId", false)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }, null) {
            override fun onCreateViewHolderAfterFooter(parent: ViewGroup?, viewType: Int): BaseViewHolder {
                return ProductListHolder.create(parent!!, this)
            }
        }

        editSearch.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    hideSoftInput()
                    reqProductList()
                }
            }
            // Returning false leaves the key event unconsumed, so the view's default key handling
            // still runs.
            false
        }

        tvDelete.setOnClickListener {
            editSearch.setText("")
            // Resets the list and adapter but leaves emptyUI as the last search set it.
            dataList.clear()
            val adapter = rv.adapter as BaseRvFooterAdapter
            adapter.update(dataList)
        }
    }

    private fun reqProductList() {
        val keyword = editSearch.text.toString()
        // An empty keyword returns before showLoading, so no loading dialog is left open.
        if (keyword.isEmpty()) {
            return
        }
        showLoading()
        doAsync {
            val prod = ProductRepo.searchProduct(keyword)
            uiThreadExt {
                // Dismissing before the success and err branches hides the loader on either
                // outcome.
                dismissLoading()
                prod.success {
                    val json = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val result = json.fromJson(it.data, ProductListBean::class.java)
                    // Only code 200 replaces the list; any other code keeps the old results and
                    // shows a toast.
                    if (result.code == 200) {
                        dataList.clear()
                        dataList.addAll(result.data.products)
                        if (dataList.isEmpty()) {
                            emptyUI.visibility = View.VISIBLE
                        } else {
                            emptyUI.visibility = View.GONE
                        }
                        val adapter = rv.adapter as BaseRvFooterAdapter
                        adapter.update(dataList)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(result))
                    }
                }
                prod.err {
                    // A null error body is passed to ErrorVo as an empty string.
                    val vo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(vo))
                }
            }
        }
    }
}
