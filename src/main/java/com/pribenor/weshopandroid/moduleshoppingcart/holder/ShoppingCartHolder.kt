/*
 * Binds one MyShopingCartData item into a cart row, showing its name, image, price, quantity,
 * optional specification and checked state. Taps on the checkbox, plus, minus and specification
 * views become Msg events tagged with the companion's type codes. Each event goes to the owning
 * adapter's event together with the row position. The holder changes only isChecked itself, and
 * quantity changes are left to whoever handles the events.
 */
package com.pribenor.weshopandroid.moduleshoppingcart.holder

import android.view.View
import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.moduleshoppingcart.R
import com.pribenor.weshoplib.model.MyShopingCartData
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import kotlinx.android.synthetic.main.shopping_cart_holder.view.*
import java.text.DecimalFormat

class ShoppingCartHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    /**
     * Type codes carried in each Msg so the adapter's event handler can tell the four taps apart.
     */
    companion object {
        const val TYPE_EVENT_CHECK_CHANGE = 1
        const val TYPE_EVENT_NUM_PLUS = 2
        const val TYPE_EVENT_NUM_MINUS = 3
        const val TYPE_EVENT_MODIFY_SPECIFICATION = 4
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): ShoppingCartHolder {
            return ShoppingCartHolder(
                inflateItemView(
                    R.layout.shopping_cart_holder,
                    parent
                ), adapter
            )
        }
    }

    override fun update(obj: Any?, position: Int) {
        // The cast throws if the adapter binds anything other than MyShopingCartData, including
        // null.
        val item = obj as MyShopingCartData
        itemView.tv_product_name.text = item.prodName
        val context = itemView.context!!
        GlideUtil.loadImage(context, item.imgUrl, itemView.iv_product_img)
        // Always two decimals, e.g. a salePrice of 12.5 shows as "¥12.50".
        itemView.tv_sale_price.text = "¥" + DecimalFormat("0.00").format(item.salePrice)
        itemView.tv_num.text = item.productNum.toString()
        if (item.hasAttr == 1) {
            // The comma goes in only when both parts are non-empty, so "Red" with an empty npName
            // shows "Red", not "Red,".
            if (item.attrName.isNotEmpty() && item.npName.isNotEmpty()) {
                itemView.tv_specification.text = item.attrName + "," + item.npName
            } else {
                itemView.tv_specification.text = item.attrName + item.npName
            }
            itemView.tv_specification.visibility = View.VISIBLE
        } else {
            itemView.tv_specification.visibility = View.GONE
        }
        itemView.checkbox.isChecked = item.isChecked
        // Listeners are replaced on every bind so they capture this item and position rather than
        // those of a recycled row.
        itemView.checkbox.setOnClickListener {
            // The data object is flipped before the event is sent, so the handler already sees the
            // new value.
            item.isChecked = !item.isChecked
            val msg = Msg(TYPE_EVENT_CHECK_CHANGE)
            mAdapter.event(msg, position)
        }
        itemView.tv_plus.setOnClickListener {
            // Quantity is capped at 99, and a tap at the cap sends no event.
            if (item.productNum == 99) {
                return@setOnClickListener
            }
            val msg = Msg(TYPE_EVENT_NUM_PLUS, obj1 = item)
            mAdapter.event(msg, position)
        }
        itemView.tv_minus.setOnClickListener {
            // The lower bound is 1, and minus at 1 is ignored.
            if (item.productNum == 1) {
                return@setOnClickListener
            }
            val msg = Msg(TYPE_EVENT_NUM_MINUS, obj1 = item)
            mAdapter.event(msg, position)
        }
        itemView.tv_specification.setOnClickListener {
            val msg = Msg(TYPE_EVENT_MODIFY_SPECIFICATION, obj1 = item)
            mAdapter.event(msg, position)
        }
    }

}
