/*
 * Shows the details of one income order, taken from an OrderDetailInfo that travels in the
 * fragment's arguments. getInstance stores the object under the "orderDetail" key, and
 * onActivityCreated reads it back. onActivityCreated fills in the order number, time and product
 * name, then hands off to showOrderDetail for the image, amounts, payment method and recipient.
 */
package com.pribenor.weshopandroid.fragment.mine.mproperty

import android.os.Bundle
import com.pribenor.weshopandroid.R
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.OrderDetailInfo
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.TimeUtil
import kotlinx.android.synthetic.main.fragment_order_detail.*
import java.text.DecimalFormat

class IncomeOrderDetailFragment : BaseSupportFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_detail
    }

    companion object {
        /**
         * Create the fragment through this factory, because onActivityCreated expects the
         * "orderDetail" entry to be present in the arguments.
         */
        fun getInstance(data: OrderDetailInfo): IncomeOrderDetailFragment {
            val fragment =
                IncomeOrderDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable("orderDetail", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener { activity!!.onBackPressed() }
        // If the arguments or the key are missing, the expression is null, and the cast to the
        // non-null OrderDetailInfo type throws.
        val data: OrderDetailInfo = arguments?.getSerializable("orderDetail") as OrderDetailInfo
        tv_transaction_id.text = "订单号：${data.orderNo}"
        tv_transaction_time.text = "交易时间：${TimeUtil.getTime(data.payTime)}"
        tv_product_name.text = data.prdtName
        showOrderDetail(data)
    }

    private fun showOrderDetail(data: OrderDetailInfo) {
        GlideUtil.loadImage(context!!, data.smallImgUrl, iv_product_img)
        // The "0.00" pattern always prints two decimals, so 12.5 shows as "12.50" and 3 shows as
        // "3.00".
        tv_product_price.text = "价格：${DecimalFormat("0.00").format(data.salePrice)}"
        tv_product_amount.text = "数量：${data.quantity}"
        tv_total_price.text = DecimalFormat("0.00").format(data.amount)
        tv_real_payment.text = DecimalFormat("0.00").format(data.actualAmount)
        tv_income.text = DecimalFormat("0.00").format(data.income)
        tv_policy.text = DecimalFormat("0.00").format(data.policy)
        // A payWay of 0 shows WeChat Pay and 1 shows Alipay; every other value, including
        // unexpected ones, shows the points-deduction label.
        if (data.payWay == 0) {
            tv_pay_type.text = "微信支付"
        } else if (data.payWay == 1) {
            tv_pay_type.text = "支付宝支付"
        } else {
            tv_pay_type.text = "积分抵扣"
        }
        tv_addressee.text = data.reveName
        tv_receiving_address.text = data.adress
        tv_phone.text = data.mobile
    }
}
