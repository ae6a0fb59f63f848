/*
 * Binds an OrderInfo on each update. It rebuilds the product rows inside ll_container_order_info
 * from orderProducts, or from the order's own fields when that list is empty, and sums their
 * quantities for the total line. It also sets a click listener that reports the order and its
 * position to the adapter.
 */
package com.pribenor.weshopandroid.order.holder

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshopandroid.order.MyTempOrderInfo
import com.pribenor.weshopandroid.order.view.MyOrderInfoViewHolder
import com.pribenor.weshoplib.model.OrderInfo
import com.pribenor.weshoplib.model.TempAttr
import com.pribenor.weshoplib.util.Msg
import java.text.DecimalFormat

/**
 * One order of the order list: its number, status, products and total. A tap sends
 * Msg(obj1 = the OrderInfo) to the adapter.
 */
class MyOrderHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    override fun update(obj: Any?, position: Int) {
        val order = obj as OrderInfo
        itemView.findViewById<TextView>(R.id.tv_order_no).text = "订单号：" + order.orderNo
        // Every status other than 0, 1 and 2 reads 交易完成.
        itemView.findViewById<TextView>(R.id.tv_order_status).text = when (order.orderStatus) {
            0 -> "待付款"
            1 -> "待发货"
            2 -> "已发货"
            else -> "交易完成"
        }
        // an order without its product list shows its own product
        val products = order.orderProducts.map {
            // Each product row carries its sku attributes, flattened by attrs.
            MyTempOrderInfo(it.productPic, it.productName, it.productPrice, attrs(it.skuAttr), it.productQuantity)
        }.ifEmpty { listOf(MyTempOrderInfo(order.smallImgUrl, order.prdtName, order.realPrice, num = order.num)) }
        val container = itemView.findViewById<LinearLayout>(R.id.ll_container_order_info)
        // Holders are reused, so the rows of the previously bound order are removed before this
        // order's rows are added.
        container.removeAllViews()
        products.forEach {
            container.addView(MyOrderInfoViewHolder().createView(itemView.context, it),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        itemView.findViewById<TextView>(R.id.tv_total_price).text =
                "共${products.sumOf { it.num }}件商品  合计：¥" + DecimalFormat("0.00").format(order.amount)
        itemView.setOnClickListener {
            // Set again on every bind, so a click reports the order now shown.
            mAdapter.event(Msg(obj1 = order), position)
        }
    }

    /** The sku's attributes as "key:value,key:value", as the order's detail shows them. */
    private fun attrs(skuAttr: String): String =
            if (skuAttr.isEmpty()) "" else Gson().fromJson(skuAttr, Array<TempAttr>::class.java).joinToString(",") { it.key + ":" + it.value }

    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): MyOrderHolder {
            return MyOrderHolder(inflateItemView(R.layout.order_holder_my_order, parent), adapter)
        }
    }
}
