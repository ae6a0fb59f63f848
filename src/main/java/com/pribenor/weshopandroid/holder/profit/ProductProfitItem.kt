/*
 * A FrameLayout that inflates layout_profit_item into itself when constructed. Through updata, it
 * fills four text views with a ProductsProfitInfo's product name and its three profit figures.
 */
package com.pribenor.weshopandroid.holder.profit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.ProductsProfitInfo

class ProductProfitItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                  defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_profit_item, this)
    }

    fun updata(data: ProductsProfitInfo) {
        findViewById<TextView>(R.id.tv_product_name).setText(data.productName)
        // The numbers are shown with toString and no formatting, so the text is the value type's
        // default string form.
        findViewById<TextView>(R.id.tv_my_profit).setText(data.myProfit.toString())
        findViewById<TextView>(R.id.tv_total_profit).setText(data.totalProfit.toString())
        findViewById<TextView>(R.id.tv_inferior_profit).setText(data.inferiorProfit.toString())
    }


}
