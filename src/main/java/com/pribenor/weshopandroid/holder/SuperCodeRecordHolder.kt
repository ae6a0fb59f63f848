/*
 * Fills a purchase-record row from SuperCodeRecordInfo, showing the pay time, quantity, unit price
 * and paid price as text; it registers no click handling.
 */
package com.pribenor.weshopandroid.holder

import android.view.View
import android.view.ViewGroup

import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.SuperCodeRecordInfo
import kotlinx.android.synthetic.main.item_super_code_record.view.*

import java.text.DecimalFormat

class SuperCodeRecordHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {
    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): SuperCodeRecordHolder {
            val view = inflateItemView(R.layout.item_super_code_record, parent)
            return SuperCodeRecordHolder(view, adapter)
        }
    }

    override fun update(obj: Any?, position: Int) {
        val info = obj as SuperCodeRecordInfo
        itemView.tv_date.text = info.payTime
        itemView.tv_num.text = info.quantity.toString()
        // The "0.00" pattern always prints two decimals and at least one integer digit, so 12.5
        // becomes "12.50" and 0.3 becomes "0.30"; a new formatter is built on each bind.
        itemView.tv_unit_price.text = DecimalFormat("0.00").format(info.price)
        itemView.tv_pay_price.text = DecimalFormat("0.00").format(info.actualAmount)
    }
}
