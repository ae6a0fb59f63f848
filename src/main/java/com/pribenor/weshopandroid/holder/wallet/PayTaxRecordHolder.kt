/*
 * Binds one tax payment record row from a PayTaxInfo: update writes the time, transaction amount,
 * income with a minus sign and the two tax rates as two-decimal text, and create inflates
 * item_pay_tax_record for the adapter.
 */
package com.pribenor.weshopandroid.holder.wallet

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.PayTaxInfo
import com.pribenor.weshoplib.util.TimeUtil
import java.text.DecimalFormat

class PayTaxRecordHolder(view: View, adapter: BaseRvFooterAdapter) :
    BaseViewHolder(view, adapter) {

    override fun update(obj: Any?, position: Int) {
        val item = obj as PayTaxInfo
        itemView.findViewById<TextView>(R.id.tv_time).text = TimeUtil.getTime(item.createDate)
        itemView.findViewById<TextView>(R.id.tv_transaction_amount).text =
            DecimalFormat("0.00").format(item.transactionAmount)
        itemView.findViewById<TextView>(R.id.tv_tax_amount).text =
            "-" + DecimalFormat("0.00").format(item.income)
        itemView.findViewById<TextView>(R.id.tv_personal_tax).text =
            "个人税率：" + DecimalFormat("0.00").format(item.individualIncomeTax) + "%"
        itemView.findViewById<TextView>(R.id.tv_increase_tax).text =
            "增值税率：" + DecimalFormat("0.00").format(item.vat) + "%"

    }

    /**
     * Empty because update sets every text view on each bind.
     */
    override fun reset() {
    }

    companion object {
        fun create(view: ViewGroup, adapter: BaseRvFooterAdapter): PayTaxRecordHolder {
            val itemView = BaseViewHolder.inflateItemView(R.layout.item_pay_tax_record, view)
            return PayTaxRecordHolder(itemView, adapter)
        }
    }
}
