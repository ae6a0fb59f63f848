/*
 * Binds one selectable product row in a recycler list. The companion inflates the item layout, and
 * update fills the name, image, checkbox, tag and earned amount from a MyAgentDataInfo, then
 * reports row taps to the owning adapter with the row's position.
 */
package com.pribenor.weshopandroid.holder

import android.view.View
import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import kotlinx.android.synthetic.main.item_product.view.*

class SelectProductListHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): SelectProductListHolder {
            val view = inflateItemView(R.layout.item_product, parent)
            return SelectProductListHolder(view, adapter)
        }
    }

    override fun update(obj: Any?, position: Int) {
        // The cast is unchecked, so a null or non-MyAgentDataInfo item throws here; the adapter
        // must only hand this holder those items.
        val productInfo = obj as MyAgentDataInfo
        itemView.tv_product_name.text = productInfo.proName
        GlideUtil.loadImage(
                itemView.context!!,
                productInfo.smallImgUrl,
                itemView.iv_product_img
        )
        // The tick comes from the model flag on every bind, so a recycled row never keeps the
        // previous item's checkbox state.
        itemView.cb_product.isChecked = productInfo.isChecked
        itemView.cb_product.visibility = View.VISIBLE
        itemView.ll_money_earned.visibility = View.VISIBLE
        itemView.tv_tittle_tag.text = productInfo.titleTag
        itemView.tv_money_earned.text = "¥" + productInfo.titlePrice
        itemView.setOnClickListener {
            mAdapter.event(Msg(1, 0, 0, productInfo), position)
        }
    }

    override fun reset() {

    }
}
