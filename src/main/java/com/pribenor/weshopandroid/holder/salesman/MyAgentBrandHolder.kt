/*
 * Binds one row for a MyAgentBrandInfo: the name, monthly sales and sign count as text, and the
 * icon loaded through GlideUtil. Two buttons send the brand and the row position to the adapter's
 * event method. A type code separates the detail action from the recruit action.
 */
package com.pribenor.weshopandroid.holder.salesman

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.MyAgentBrandInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.Msg
import com.pribenor.weshoplib.view.StyledTextView

class MyAgentBrandHolder constructor(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    companion object {
        const val TYPE_EVENT_VIEW_DETAIL = 1//品牌详情
        const val TYPE_EVENT_RECRUIT = 2//招商
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): MyAgentBrandHolder {
            // inflateItemView comes from the base holder and supplies the row view for this
            // layout.
            return MyAgentBrandHolder(inflateItemView(R.layout.item_my_agent_brand, parent), adapter)
        }
    }

    /**
     * The listeners are set again on every bind and replace the old ones, so on a recycled view
     * the captured info and position always match the item now shown.
     */
    override fun update(obj: Any?, position: Int) {
        val info = obj as MyAgentBrandInfo
        itemView.findViewById<TextView>(R.id.tv_brand_name).text = info.name
        itemView.findViewById<TextView>(R.id.tv_month_sales).text = info.monthlySales.toString()
        itemView.findViewById<TextView>(R.id.tv_salesman_num).text = info.signNum.toString()
        GlideUtil.loadImage(itemView.getContext(), info.icon, itemView.findViewById(R.id.iv_brand_logo))
        itemView.findViewById<StyledTextView>(R.id.stv_view_detail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The adapter can tell the two buttons apart only by the first Msg argument; the
                // brand itself travels in obj1.
                mAdapter.event(Msg(TYPE_EVENT_VIEW_DETAIL, obj1 = info), position)
            }
        })
        itemView.findViewById<StyledTextView>(R.id.stv_recruit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mAdapter.event(Msg(TYPE_EVENT_RECRUIT, obj1 = info), position)
            }
        })
    }
}
