/*
 * Binds one income record row and groups rows under month headers with help from
 * IncomeDetailAdapter. update fills name, income, time, thumbnail and type label, then asks the
 * adapter for the row's section and that section's first position to decide whether ll_month
 * shows. create inflates layout_income_detail for the adapter.
 */
package com.pribenor.weshopandroid.holder.wallet

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.IncomeDetailAdapter
import com.pribenor.weshoplib.model.IncomeDetailInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.TimeUtil
import java.text.DecimalFormat

/**
 * adapter is kept as a property because update casts it to IncomeDetailAdapter for section
 * lookups.
 */
class IncomeDetailHolder(view: View, val adapter: BaseRvFooterAdapter) :BaseViewHolder(view, adapter) {

    override fun update(obj: Any?, position: Int) {
        val item = obj as IncomeDetailInfo
        itemView.findViewById<TextView>(R.id.tv_product_name).text = item.productName
        // DecimalFormat("0.00") prints exactly two decimals without grouping, e.g. 3.5 gives
        // "3.50" and 1234 gives "1234.00".
        itemView.findViewById<TextView>(R.id.tv_income_amount).text = DecimalFormat("0.00").format(item.income)
        // createDate is divided by 1000 here, whereas PayTaxRecordHolder passes its createDate to
        // TimeUtil.getTime unchanged.
        itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtil.getTimeFormat(item.createDate / 1000)
        GlideUtil.loadImage(itemView.context, item.smallImgUrl, itemView.findViewById(R.id.iv_product_img))

        // The month header is shown only on the first item of each section
        val incomeAdapter = (adapter as? IncomeDetailAdapter)
        // With any other adapter type this block is skipped and ll_month keeps whatever visibility
        // it already had.
        if(incomeAdapter != null){
            val section = incomeAdapter.getSectionForPosition(position)
            val sectionPosition = incomeAdapter.getPositionForSection(section)
            // Example: if positions 4 to 6 form one section, getPositionForSection returns 4, so
            // only position 4 shows the header.
            if (sectionPosition == position) {
                itemView.findViewById<LinearLayout>(R.id.ll_month).visibility = View.VISIBLE
                // Month and year must both match, so the same month of an earlier year gets the
                // numbered label.
                if(item.month == item.curMonth && item.year == item.curYear){
                    itemView.findViewById<TextView>(R.id.tv_month).text = "本月"
                }else{
                    itemView.findViewById<TextView>(R.id.tv_month).text = "${item.month}月"
                }

            } else {
                itemView.findViewById<LinearLayout>(R.id.ll_month).visibility = View.GONE
            }
        }

        // An unlisted type clears tv_income_type, so a recycled row shows no old text.
        when(item.type){
            "GOODS_RECASH" -> itemView.findViewById<TextView>(R.id.tv_income_type).text = "商品销售"
            "LOAN_RECASH" -> itemView.findViewById<TextView>(R.id.tv_income_type).text = "贷款推广"
            "SHENKAR_RECASH" -> itemView.findViewById<TextView>(R.id.tv_income_type).text = "申卡推广"
            else -> itemView.findViewById<TextView>(R.id.tv_income_type).text = ""
        }

    }

    override fun reset() {
    }

    companion object {
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter) : IncomeDetailHolder{
            val itemView = BaseViewHolder.inflateItemView(R.layout.layout_income_detail, view)
            return IncomeDetailHolder(itemView, adapter)
        }
    }
}
