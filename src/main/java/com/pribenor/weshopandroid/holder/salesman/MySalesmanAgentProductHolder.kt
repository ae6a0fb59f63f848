/*
 * Binds one agent product row: create inflates item_my_salesman_agent_product under the parent and
 * wraps it, then update fills name, monthly and total sales counts and the thumbnail from a
 * MySalemanAgentProduct.
 */
package com.pribenor.weshopandroid.holder.salesman

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.MySalemanAgentProduct
import com.pribenor.weshoplib.util.GlideUtil

class MySalesmanAgentProductHolder(view: View, adapter: BaseRvFooterAdapter) :
    BaseViewHolder(view, adapter) {

    override fun update(obj: Any?, position: Int) {
        // The cast throws if obj is null or another type, so the adapter must pass only
        // MySalemanAgentProduct items to this holder.
        val data = obj as MySalemanAgentProduct
        itemView.findViewById<TextView>(R.id.tv_product_name).text = data.productName
        itemView.findViewById<TextView>(R.id.tv_month_sales).text = data.monthlySaleVolume.toString()
        itemView.findViewById<TextView>(R.id.tv_total_sales).text = data.totalWholesaleVolume.toString()
        GlideUtil.loadImage(itemView.context,data.smallImgUrl,itemView.findViewById(R.id.iv_product_img))

    }
    companion object {
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): MySalesmanAgentProductHolder {
            val itemView =
                BaseViewHolder.inflateItemView(R.layout.item_my_salesman_agent_product, view)
            return MySalesmanAgentProductHolder(itemView, adapter)
        }
    }

    /**
     * Nothing to clear here, since every update overwrites all four views.
     */
    override fun reset() {
    }
}
