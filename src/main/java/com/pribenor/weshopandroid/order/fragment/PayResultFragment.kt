/*
 * Reads the amount, status and order number that getInstance put in the arguments and shows them.
 * It then wires two buttons that leave either through the module_app "open_main" call or by
 * replacing this page with the order's details.
 */
package com.pribenor.weshopandroid.order.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.quarafen.android.modularization.call
import java.text.DecimalFormat

/**
 * The result of an Alipay or points payment: paid or not, the amount and the order number.
 * "查看订单" opens the order (the order list when there is no number); "返回首页" the home page.
 */
class PayResultFragment : BaseSupportFragment() {

    override fun getLayoutId() = R.layout.order_fragment_pay_result

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments!!
        val orderNo = args.getString(ORDER_NO).orEmpty()
        // Only status 1 counts as paid; 2 and any other value show 支付失败.
        val paid = args.getInt(STATUS) == STATUS_SUCCESS
        val toolbar = view.findViewById<CustomToolBar>(R.id.toolbar)
        toolbar.setTitleText("支付结果")
        toolbar.setBackListener { _mActivity.onBackPressed() }
        view.findViewById<TextView>(R.id.tv_pay_status).text = if (paid) "支付成功" else "支付失败"
        // Always two decimals: an amount of 12.5 shows as ¥12.50.
        view.findViewById<TextView>(R.id.tv_pay_amount).text = "¥" + DecimalFormat("0.00").format(args.getFloat(AMOUNT))
        view.findViewById<TextView>(R.id.tv_order_no).apply {
            text = "订单号：$orderNo"
            // The number line is hidden when getInstance was given no order number.
            visibility = if (orderNo.isEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.tv_to_order).setOnClickListener {
            if (orderNo.isEmpty()) {
                // Without a number, the main page is opened with isMyOrder set to true in its
                // bundle.
                call(context!!, "module_app", "open_main") {
                    bundle.putBoolean("isMyOrder", true)
                }
            } else {
                // startWithPop replaces this result page, so going back from the details does not
                // return here.
                startWithPop(MyOrderDetailFragment.getInstance(orderNo))
            }
        }
        view.findViewById<TextView>(R.id.tv_to_home).setOnClickListener {
            // The same call, with no extra values in the bundle.
            call(context!!, "module_app", "open_main")
        }
    }

    companion object {
        private const val AMOUNT = "amount"
        private const val STATUS = "status"
        private const val ORDER_NO = "orderNo"
        private const val STATUS_SUCCESS = 1

        /** status: 1 paid, 2 not paid. */
        fun getInstance(amount: Float, status: Int, orderNo: String = ""): PayResultFragment {
            return PayResultFragment().apply {
                arguments = Bundle().apply {
                    putFloat(AMOUNT, amount)
                    putInt(STATUS, status)
                    // An order number left at its default is stored as empty, which sends 查看订单 to
                    // the order list instead of a detail page.
                    putString(ORDER_NO, orderNo)
                }
            }
        }
    }
}
