/*
 * Binds one SuperCodeIncomeRecords to an income-detail row. The trmNo, the profit to two decimals,
 * the formatted creation time and the transaction amount fill fixed views, and the product image
 * is hidden. With an IncomeDetailAdapter, section lookups make only the first row of each section
 * show the month header and that month's income.
 */
package com.pribenor.weshopandroid.holder.wallet

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.adapter.IncomeDetailAdapter
import com.pribenor.weshoplib.model.SuperCodeIncomeRecords
import com.pribenor.weshoplib.util.TimeUtil

import java.text.DecimalFormat

class SuperCodeIncomeDetailHolder(view: View, val adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): SuperCodeIncomeDetailHolder {
            return SuperCodeIncomeDetailHolder(BaseViewHolder.inflateItemView(R.layout.layout_income_detail, parent), adapter)
        }
    }

    override fun update(obj: Any?, position: Int) {
        val detailDto = obj as SuperCodeIncomeRecords

        itemView.findViewById<TextView>(R.id.tv_product_name).text = detailDto.trmNo
        // A profit of 3 shows as "3.00" and 12.5 as "12.50".
        itemView.findViewById<TextView>(R.id.tv_income_amount).text = DecimalFormat("0.00").format(detailDto.profit)
        itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtil.getTimeFormat(detailDto.createDate/1000)
        itemView.findViewById<TextView>(R.id.tv_income_type).text = "交易金额  ${detailDto.transactionAmount}"
        itemView.findViewById<ImageView>(R.id.iv_product_img).visibility = View.GONE
        (adapter as? IncomeDetailAdapter)?.run {
            val section = getSectionForPosition(position)
            // If this row's section starts at position 4, row 4 shows the header and rows 5 onward
            // hide it; both branches set visibility because holders are reused.
            if (getPositionForSection(section) == position){
                itemView.findViewById<LinearLayout>(R.id.ll_month).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_month_income).visibility = View.VISIBLE
                // Both month and year must match, so the same month of an earlier year shows its
                // month number instead.
                if(detailDto.month == detailDto.curMonth && detailDto.year == detailDto.curYear){
                    itemView.findViewById<TextView>(R.id.tv_month).text = "本月"
                }else{
                    itemView.findViewById<TextView>(R.id.tv_month).text = "${detailDto.month}月"
                }
                itemView.findViewById<TextView>(R.id.tv_month_income).text = DecimalFormat("0.00").format(detailDto.monthIncome)
            }else{
                itemView.findViewById<LinearLayout>(R.id.ll_month).visibility = View.GONE
            }
        }
    }
}
