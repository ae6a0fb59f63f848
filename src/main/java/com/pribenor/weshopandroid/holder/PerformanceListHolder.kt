/*
 * Binds one product performance entry to its list row: name, total and monthly sales shown as
 * plain numbers, and the thumbnail through GlideUtil. A tap on the StyledTextView goes back to the
 * owning adapter as a Msg with what = 1 and the item as obj1, together with the row position, and
 * the receiver decides what to do.
 */
package com.pribenor.weshopandroid.holder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.MyAgentDataInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.view.StyledTextView

/**
UI:自定义Holder
 */
class PerformanceListHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    companion object {
        /**
         * Inflates item_performance_list into the parent and keeps the adapter for event
         * callbacks.
         */
        fun create(view: ViewGroup,adapter: BaseRvFooterAdapter):  PerformanceListHolder {
            val itemView = inflateItemView(R.layout.item_performance_list, view)
            return PerformanceListHolder(itemView,adapter)
        }
    }

    override fun update(obj: Any?, position: Int) {
        val data = obj as MyAgentDataInfo
        itemView.findViewById<TextView>(R.id.tv_product_name).text = data.proName
        itemView.findViewById<TextView>(R.id.tv_total_sales).text = data.totalSales.toString()
        itemView.findViewById<TextView>(R.id.tv_month_sales).text = data.monthlySales.toString()
        GlideUtil.loadImage(itemView.context!!,data.smallImgUrl,itemView.findViewById(R.id.iv_product_img))
        itemView.findViewById<StyledTextView>(R.id.stv).setOnClickListener { mAdapter.event(Msg(what = 1,obj1 = data),position) }
    }
}
