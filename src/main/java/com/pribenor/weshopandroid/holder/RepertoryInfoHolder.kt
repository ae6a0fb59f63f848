/*
 * Binds a product stock row from MyAgentDataInfo: thumbnail, name and stored quantity. Its two
 * buttons report taps back to the owning adapter as a Msg whose what is one of the companion's
 * event constants and whose obj1 is the item, along with the row position. The receiver tells the
 * two actions apart by what.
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
class RepertoryInfoHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter):  RepertoryInfoHolder {
            val itemView = inflateItemView(R.layout.item_repertory_info, parent)
            return RepertoryInfoHolder(itemView,adapter)
        }

        /**
         * These are the values used for Msg.what, and the receiver of mAdapter.event compares
         * against them to tell stock purchase from code sending.
         */
        const val TYPE_EVENT_STOCK_PURCHASE = 1
        const val TYPE_EVENT_SUPER_CODE = 2
    }

    override fun update(obj: Any?, position: Int) {
        val data = obj as MyAgentDataInfo
        GlideUtil.loadImage(itemView.context!!,data.smallImgUrl,itemView.findViewById(R.id.iv_product_img))
        itemView.findViewById<TextView>(R.id.tv_product_name).text = data.proName
        itemView.findViewById<TextView>(R.id.tv_store_num).text = data.storeNum.toString()
        // Listeners are set again on every bind, so a recycled row reports its current item and
        // position.
        itemView.findViewById<StyledTextView>(R.id.stv_send_super_code).setOnClickListener { mAdapter.event(Msg(what = TYPE_EVENT_SUPER_CODE,obj1 = data),position) }
        itemView.findViewById<StyledTextView>(R.id.stv_stock_purchase).setOnClickListener { mAdapter.event(Msg(what = TYPE_EVENT_STOCK_PURCHASE,obj1 = data),position) }
    }
}
