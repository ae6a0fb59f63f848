/*
 * Shows a bottom-sheet dialog listing agent products and reports the one the user taps. The init
 * block inflates the list layout, sets up a vertical RecyclerView with a ProductListAdapter and
 * loads the given list. The adapter's event handler passes the tapped item to
 * SendProductCallback.selectedProduct and then closes the dialog.
 */
package com.pribenor.weshopandroid.im.view

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater

import com.prirovia.common.rv.UIEventInterface
import com.pribenor.weshopandroid.im.R
import com.pribenor.weshoplib.adapter.ProductListAdapter
import com.pribenor.weshoplib.model.MyAgentProductInfo

/**
 * 发送商品弹出款
 */
class SendProductBottomSheet(context: Context, agentProducts: List<MyAgentProductInfo>,val callback: SendProductCallback): BottomSheetDialog(context){
    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.im_dialog_product_list, null)
        setContentView(inflate)

        val adapter = ProductListAdapter(object : UIEventInterface {
            override fun event(data: Any?, flag: Int) {
                // Casts the event data to MyAgentProductInfo and ignores flag. The callback runs
                // before dismiss, so it runs while the dialog is still showing.
                val productInfo = data as MyAgentProductInfo
                callback.selectedProduct(productInfo)
                dismiss()
            }

        })
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        inflate.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        inflate.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter.update(agentProducts)

    }


    /**
     * Implemented by the caller to receive the single product chosen from the list.
     */
    interface SendProductCallback{
        fun selectedProduct(data: MyAgentProductInfo)
    }
}
