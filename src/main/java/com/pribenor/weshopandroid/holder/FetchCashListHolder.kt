/*
 * Formats a WithdrawCashInfo record for a withdrawal-history row. After create inflates
 * item_fetch_cash_list, update fills every text view: the masked account number, transaction id,
 * fee, amount, time and balance. Because each field is rewritten on every bind, a reused holder
 * never shows values from an earlier record.
 */
package com.pribenor.weshopandroid.holder

import android.view.View
import android.view.ViewGroup
import com.prirovia.common.rv.BaseRvFooterAdapter
import com.prirovia.common.rv.BaseViewHolder
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.model.WithdrawCashInfo
import com.pribenor.weshoplib.util.TimeUtil
import kotlinx.android.synthetic.main.item_fetch_cash_list.view.*
import java.text.DecimalFormat

class FetchCashListHolder(view: View, adapter: BaseRvFooterAdapter) : BaseViewHolder(view, adapter) {

    override fun update(obj: Any?, position: Int) {
        val withdrawCashInfo = obj as WithdrawCashInfo
        // Numbers longer than 8 characters show only the first and last four, e.g.
        // 6222021234567890 becomes "6222 **** **** 7890". Shorter numbers are shown
        // in full.
        if (withdrawCashInfo.accountNumber.length > 8) {
            // subSequence(0, 4) and the last four characters cannot overlap here, since the length
            // is at least 9.
            val accountNumber = withdrawCashInfo.accountNumber
            itemView.tv_bank_card_id.text = "卡号：" + accountNumber.subSequence(0, 4) + " **** **** " +
                    accountNumber.subSequence(accountNumber.length - 4, accountNumber.length)
        } else {
            itemView.tv_bank_card_id.text = "卡号：" + withdrawCashInfo.accountNumber
        }
        itemView.tv_transaction_id.text = "交易号：" + withdrawCashInfo.id
        // "0.00" always prints two decimals, for example 2.5 gives "2.50" and 0 gives "0.00";
        // DecimalFormat rounds half-even by default.
        itemView.tv_fee.text = "手续费：" + DecimalFormat("0.00").format(withdrawCashInfo.fee)
        // Unlike the fee and the balance, the amount is shown without a label.
        itemView.tv_amount.text = DecimalFormat("0.00").format(withdrawCashInfo.amount)
        itemView.tv_time.text = TimeUtil.getTime(withdrawCashInfo.createDate)
        itemView.tv_balance.text = "余额：" + DecimalFormat("0.00").format(withdrawCashInfo.balance)
    }

    /**
     * Nothing to clear, because update sets every view.
     */
    override fun reset() {

    }

    companion object {
        fun create(parent: ViewGroup, adapter: BaseRvFooterAdapter): FetchCashListHolder {
            val view = inflateItemView(R.layout.item_fetch_cash_list, parent)
            return FetchCashListHolder(view, adapter)
        }
    }
}
