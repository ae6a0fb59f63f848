/*
 * Lets the user withdraw from the balance passed in through newInstance. withdraw checks the typed
 * amount against that balance, and only a passing amount reaches postWithdraw. postWithdraw posts
 * the amount on a background thread and handles the backend code on the main thread. On success, a
 * RESULT_OK fragment result is set before the page pops, so the page that started it can refresh.
 */
package com.pribenor.weshopandroid.fragment.mine.mproperty

import android.app.Activity
import android.os.Bundle
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.utils.inputfilter.CashierInputFilter
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.repository.PropertyRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_withdraw_cash.*
import org.jetbrains.anko.doAsync
import java.text.DecimalFormat

/**
 * 提现: an amount above 0 and at most the balance is posted to asset/withdraw; once the backend
 * takes it, the result is OK and the page closes. The title bar leads to the withdrawal records.
 */
class WithdrawCashFragment : BaseSupportFragment() {

    companion object {
        /**
         * This fragment must be created here: balance and monthWithdrawAmount are read from the
         * arguments with !!, which fails for a fragment made without them.
         */
        fun newInstance(balance: Double, monthWithdrawAmount: Double): WithdrawCashFragment {
            val fragment = WithdrawCashFragment()
            val bundle = Bundle()
            bundle.putDouble("balance", balance)
            bundle.putDouble("monthWithdrawAmount", monthWithdrawAmount)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Read once on first use, so withdraw compares against the balance given at creation, not a
     * fresh one.
     */
    private val balance by lazy { arguments!!.getDouble("balance") }

    override fun getLayoutId(): Int = R.layout.fragment_withdraw_cash

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener { activity!!.onBackPressed() }
        toolbar.setTitleText("提现")
        toolbar.setRightText("提现记录")
        toolbar.setRightOptionListener { start(WithDrawCashRecordFragment()) }
        tv_balance.text = "可提现余额：${DecimalFormat("0.00").format(balance)}元"
        tv_month_withdraw.text = "本月已提现：${DecimalFormat("0.00").format(arguments!!.getDouble("monthWithdrawAmount"))}元"
        // digits and at most two decimals
        edit_amount.filters = arrayOf(CashierInputFilter())
        // Fills in the whole balance, formatted to two decimals like the balance line.
        tv_withdraw_all.setOnClickListener { edit_amount.setText(DecimalFormat("0.00").format(balance)) }
        tv_pay_tax_record.setOnClickListener { start(PayTaxRecordFragment()) }
        tv_confirm.setOnClickListener { withdraw(edit_amount.text.toString()) }
    }

    private fun withdraw(amount: String) {
        val value = amount.toDoubleOrNull()
        when {
            value == null -> toast("请输入提现金额")
            value <= 0 -> toast("提现金额必须大于0")
            // Checked in order: missing, then not positive, then over the balance. An amount equal
            // to the balance passes.
            value > balance -> toast("提现金额不能大于可提现余额")
            else -> postWithdraw(amount)
        }
    }

    private fun postWithdraw(amount: String) {
        showLoading()
        doAsync {
            // Posts the amount as the typed text, not the parsed Double.
            val response = PropertyRepo.postFetchCash(amount)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val gson = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val vo = gson.fromJson(it.data, BaseVo::class.java)
                    when (vo.code) {
                        200 -> {
                            toast("提现申请已提交")
                            // Set before pop(), so the result is in place when this fragment
                            // leaves the stack.
                            setFragmentResult(Activity.RESULT_OK, Bundle())
                            pop()
                        }
                        4000 -> {
                            // Code 4000 signs the user out of both the IM and login modules
                            // instead of showing a message.
                            call(Tool.context, "module_im", "logout")
                            call(Tool.context, "module_login", "logout")
                        }
                        else -> toast(ErrorCodeUtil.getErrorMessage(vo))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(it.responseCode, it.data ?: "")))
                }
            }
        }
    }
}
