/*
 * Builds the product row of the order confirmation screen, where minus and plus buttons change the
 * quantity between 1 and 200. Both click listeners share a local copy of the count. Each accepted
 * step reports the unit sale price to an optional NumChangeEvent so the caller can adjust a total.
 * createView must run before addressCanNotArrive or addressCanArrive, because those methods toggle
 * views that createView stores.
 */
package com.pribenor.weshopandroid.order.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshopandroid.order.fragment.confirm_order.ConfirmOrdersFragment
import com.pribenor.weshoplib.util.GlideUtil

import java.text.DecimalFormat

class ProductInfoViewHolder {
    /**
     * These four are assigned only in createView, so reading any of them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvProductName: TextView
    lateinit var tvAddressWarn: TextView
    lateinit var tvSpecfication: TextView
    lateinit var llPlusAndReduce: LinearLayout
    /**
     * Holds a single listener; while it is null, quantity taps update only the text.
     */
    private var numChangeEvent: NumChangeEvent? = null

    fun createView(context: Context, orderInfo: ConfirmOrdersFragment.OrderInfo): View {
        // This is the working count for the click handlers; the handlers never write back to
        // orderInfo.productNum.
        var prodectNumTmp = orderInfo.productNum
        var view = LayoutInflater.from(context).inflate(R.layout.order_layout_product_info, null)
        var ivProductImg = view.findViewById<ImageView>(R.id.iv_product_img)
        tvProductName = view.findViewById<TextView>(R.id.tv_product_name)
        tvSpecfication = view.findViewById<TextView>(R.id.tv_specification)
        var tvSalePrice = view.findViewById<TextView>(R.id.tv_sale_price)
        var tvProductNum = view.findViewById<TextView>(R.id.tv_bug_num)
        var tvReduce = view.findViewById<TextView>(R.id.tv_reduce)
        var tvPlus = view.findViewById<TextView>(R.id.tv_plus)
        var tvBuyNum02 = view.findViewById<TextView>(R.id.tv_buy_num_02)
        tvProductName.setText(orderInfo.productName)
        GlideUtil.loadImage(context, orderInfo.smallImgUrl, ivProductImg)
        tvSalePrice.setText(DecimalFormat("0.00").format(orderInfo.salePrice))
        tvProductNum.setText("x$prodectNumTmp")
        tvBuyNum02.setText("$prodectNumTmp")
        // Joins the two parts with a full-width comma only when both are non-empty, so "Red" and
        // "" yields just "Red".
        if (orderInfo.attrNum.length > 0 && orderInfo.npNum.length > 0)
            tvSpecfication.setText("${orderInfo.attrNum}，${orderInfo.npNum}")
        else
            tvSpecfication.setText("${orderInfo.attrNum}${orderInfo.npNum}")
        llPlusAndReduce = view.findViewById<LinearLayout>(R.id.ll_plus_and_reduce)
        tvAddressWarn = view.findViewById<TextView>(R.id.tv_address_warn)

        tvReduce.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The lower bound is 1, so a tap at 1 does nothing and no event fires.
                if (prodectNumTmp > 1) {
                    prodectNumTmp--
                    tvProductNum.setText("x$prodectNumTmp")
                    tvBuyNum02.setText("$prodectNumTmp")
                    // Only the unit price is passed, so each tap should lower the caller's total
                    // by one unit, e.g. 9.90.
                    numChangeEvent?.reduceEvent(orderInfo.salePrice)
                }
            }
        })

        // Quantity is capped at 200
        tvPlus.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (prodectNumTmp < 200) {
                    prodectNumTmp++
                    tvProductNum.setText("x$prodectNumTmp")
                    tvBuyNum02.setText("$prodectNumTmp")
                    numChangeEvent?.plusEvent(orderInfo.salePrice)
                }
            }
        })
        return view
    }

    /**
     * Hides the quantity controls and specification, shows the delivery warning and greys the
     * product name.
     */
    fun addressCanNotArrive(context: Context) {
        llPlusAndReduce.visibility = View.GONE
        tvSpecfication.visibility = View.GONE
        tvAddressWarn.visibility = View.VISIBLE
        tvProductName.setTextColor(ContextCompat.getColor(context, R.color.color_gray_999999))
    }

    fun addressCanArrive(context: Context) {
        llPlusAndReduce.visibility = View.VISIBLE
        tvSpecfication.visibility = View.VISIBLE
        tvAddressWarn.visibility = View.GONE
        tvProductName.setTextColor(ContextCompat.getColor(context, R.color.color_gray_333333))
    }

    /**
     * Replaces any earlier listener. It can be set after createView, because the handlers read the
     * field at tap time.
     */
    fun setNumChangeEvent(event: NumChangeEvent) {
        numChangeEvent = event
    }

    interface NumChangeEvent {
        fun plusEvent(plusPrice: Float)
        fun reduceEvent(reducePrice: Float)
    }
}
