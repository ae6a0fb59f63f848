/*
 * Builds one standalone row for an item in the user's order list. It fills in the name, the
 * two-decimal sale price, the attributes and the "x"-prefixed quantity, then passes the image URL
 * to GlideUtil and returns the view for the caller to attach.
 */
package com.pribenor.weshopandroid.order.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshopandroid.order.MyTempOrderInfo
import com.pribenor.weshoplib.util.GlideUtil

import java.text.DecimalFormat

class MyOrderInfoViewHolder {
    fun createView(context: Context, myOrderInfo: MyTempOrderInfo): View {
        // Inflating with a null root means the layout's root layout parameters are not applied
        // until the caller adds the view to a parent.
        var view = LayoutInflater.from(context).inflate(R.layout.order_layout_goods_info_of_my_order, null)
        var tvProductName = view.findViewById(R.id.tv_product_name) as TextView
        tvProductName.setText(myOrderInfo.productName)
        var tvPrice = view.findViewById(R.id.tv_price) as TextView
        // The pattern always gives two decimals, so 12.5 shows as 12.50.
        tvPrice.setText(DecimalFormat("0.00").format(myOrderInfo.salePrice))
        var tvColorType = view.findViewById(R.id.tv_color_type) as TextView
        tvColorType.setText(myOrderInfo.attrs)
        var tvProductNum = view.findViewById(R.id.tv_product_num) as TextView
        tvProductNum.setText("x" + myOrderInfo.num)
        var tvColorTypeUse = view.findViewById(R.id.tv_color_type) as TextView
        tvColorTypeUse.setText(myOrderInfo.attrs)
        var ivImg = view.findViewById(R.id.iv_img) as ImageView
        GlideUtil.loadImage(context, myOrderInfo.imgUrl, ivImg)
        return view
    }
}
