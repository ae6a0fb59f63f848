/*
 * Lets the user buy a quantity of one product at the unit price passed in the arguments, pay for
 * it with Alipay or WeChat Pay, and see recent purchase records. getInstance packs the product,
 * superior, price and stock values into the arguments, which the lazy properties read back.
 * onActivityCreated wires the views, and a text watcher keeps num and the shown total current. The
 * pay button sends num and payType to OrderRepo.purchaseSuperCode on a background thread, then
 * parses the JSON reply on the UI thread. A 200 code hands the order to the matching payment SDK,
 * and 500302 opens the stock-shortage dialog.
 */
package com.pribenor.weshopandroid.fragment.shop.repertory

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.GsonBuilder
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.pribenor.weshopandroid.App
import com.pribenor.weshopandroid.R
import com.pribenor.weshopandroid.pay.AlipayUtil
import com.pribenor.weshopandroid.wxapi.WxPayUtil
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.AliPayBean
import com.pribenor.weshoplib.model.BaseVo
import com.pribenor.weshoplib.model.SuperCodeRecordBean
import com.pribenor.weshoplib.model.WxOrderPayBean
import com.pribenor.weshoplib.repository.OrderRepo
import com.pribenor.weshoplib.util.DefaultTextWatcher
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.quarafen.android.modularization.call
import kotlinx.android.synthetic.main.fragment_stock_purchase.*
import kotlinx.android.synthetic.main.item_super_code_record.view.*
import org.jetbrains.anko.doAsync
import java.text.DecimalFormat

class StockPurchaseFragment : BaseSupportFragment() {

    /**
     * Quantity last parsed from the input field. It is sent as the purchase quantity, and num +
     * stockNum is passed on as the stock count after payment.
     */
    var num = 0
    /**
     * Used only to display the amount. The request sends salePrice and num, not this total.
     */
    private var totalPrice = 0f
    /**
     * Either "alipay" or "wechatpay". The two payment rows set it, it is sent to the server, and
     * it chooses which purchase method the pay button calls.
     */
    var payType = "alipay"
    /**
     * These lazy reads need the arguments Bundle that getInstance sets. A fragment created any
     * other way throws on first access.
     */
    val salePrice by lazy { arguments!!.getFloat("salePrice") }
    val productId by lazy { arguments!!.getInt("productId") }
    val superiorId by lazy { arguments!!.getInt("superiorId") }
    val stockNum by lazy { arguments!!.getInt("stockNum") }

    companion object {
        /**
         * salePrice defaults to 1.5 and stockNum to 0 when the caller omits them.
         */
        fun getInstance(productId: Int, superiorId: Int, salePrice: Float = 1.5f, stockNum: Int = 0): StockPurchaseFragment {
            val fragment = StockPurchaseFragment()
            val bundle = Bundle()
            bundle.putInt("productId", productId)
            bundle.putInt("superiorId", superiorId)
            bundle.putFloat("salePrice", salePrice)
            bundle.putInt("stockNum", stockNum)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.setBackListener(View.OnClickListener {
            // Posts result code -1 with an empty Bundle before leaving, so the previous screen
            // gets a result on back navigation.
            setFragmentResult(-1, Bundle())
            activity!!.onBackPressed()
        })
        // "0.00" always shows two decimals, so 1.5 is shown as "¥1.50".
        tv_unit_price.text = "¥" + DecimalFormat("0.00").format(salePrice)

        // The two rows act as a radio group: each click checks one box, clears the other and
        // updates payType to match.
        ll_alipay.setOnClickListener {
            checkbox_ali_pay.isChecked = true
            checkbox_wx_pay.isChecked = false
            payType = "alipay"
        }
        ll_wx_pay.setOnClickListener {
            checkbox_ali_pay.isChecked = false
            checkbox_wx_pay.isChecked = true
            payType = "wechatpay"
        }

        // Recomputes the total on every edit. For example, "4" at a price of 1.5 gives 4 × 1.5 =
        // 6.0, shown as "¥6.00". An empty field only resets the label. The pay button rejects an
        // empty field on its own check.
        edit_num_of_purchase.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val numStr = s.toString()
                if (numStr.isNotEmpty()) {
                    num = numStr.toInt()
                    totalPrice = num * salePrice
                    tv_pay_price.text = "¥" + DecimalFormat("0.00").format(totalPrice)
                } else {
                    tv_pay_price.text = "¥0.00"
                }
            }
        })
        stv_pay.setOnClickListener {
            // Shows a toast asking for a quantity and stops if the field is empty, so no order is
            // created without a quantity.
            if (edit_num_of_purchase.text.isEmpty()) {
                toast("请输入进货数量")
                return@setOnClickListener
            }
            if (payType == "alipay") {
                aliPayPurchaseSuperCode()
            } else {
                wxPayPurchaseSuperCode()
            }
        }
        // Loads the record list each time the activity is created.
        reqPurchaseRecord()
    }

    private fun reqPurchaseRecord() {
        // Clears rows from any earlier load so the records are not added twice.
        ll_record_container.removeAllViews()
        showLoading()
        doAsync {
            // Requests page 1 with 10 records for this product.
            val result = OrderRepo.getInstance().superCodePurchaseRecord(1, 10, productId)
            uiThreadExt {
                dismissLoading()
                result.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    // The JSON is parsed twice: first as BaseVo to read the code, and only on 200
                    // again as the full record bean.
                    val baseVo = gson.fromJson(it.data, BaseVo::class.java)
                    if (baseVo.code == 200) {
                        val vo = gson.fromJson(it.data, SuperCodeRecordBean::class.java)
                        if (vo.data.records.size == 0) {
                            ll_record_container.visibility = View.GONE
                            tv_empty_text.visibility = View.VISIBLE
                        } else {
                            ll_record_container.visibility = View.VISIBLE
                            tv_empty_text.visibility = View.GONE
                        }
                        // Only the first three records become rows. When a fourth exists, a "view
                        // all" link opens SuperCodeRecordFragment, and later records are skipped.
                        // With 10 records there are 3 rows and the link. With 3 records there are
                        // 3 rows and no link.
                        vo.data.records.forEachIndexed { index, infoVo ->
                            if (index < 3) {
                                val v = LayoutInflater.from(context!!).inflate(R.layout.item_super_code_record, ll_record_container, false)
                                ll_record_container.addView(v, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                                v.tv_confirm_time.text = infoVo.payTime
                                v.tv_num.text = infoVo.quantity.toString()
                                v.tv_price.text = DecimalFormat("0.00").format(infoVo.price)
                                v.tv_pay_price.text = DecimalFormat("0.00").format(infoVo.actualAmount)
                            } else if (index == 3) {
                                val moreTv = TextView(context!!)
                                moreTv.text = "查看全部"
                                moreTv.textSize = 14f
                                moreTv.setTextColor(ContextCompat.getColor(context!!, R.color.color_theme))
                                moreTv.gravity = Gravity.CENTER
                                val drawable = ContextCompat.getDrawable(context!!, R.mipmap.ic_show_more_tag)!!
                                // setCompoundDrawables draws using the drawable's own bounds, so
                                // they are set to its minimum size here.
                                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight);//设置边界
                                moreTv.setCompoundDrawables(null, null, drawable, null)
                                moreTv.setOnClickListener {
                                    start(SuperCodeRecordFragment.getInstance(productId))
                                }
                                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
                                params.gravity = Gravity.CENTER
                                ll_record_container.addView(moreTv, params)
                            }
                        }
                    } else if (baseVo.code == 4000) {
                        call(Tool.context, "module_im", "logout")
                        call(Tool.context, "module_login", "logout")
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(baseVo))
                    }
                }
                result.err {
                    // A null error body becomes an empty string before it is turned into a network
                    // error message.
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_stock_purchase
    }

    /**
     * Creates the order, then hands its payment data to WxPayUtil. The WeChat result is handled
     * outside this fragment, so this method does not navigate afterwards.
     */
    private fun wxPayPurchaseSuperCode() {
        showLoading()
        doAsync {
            val result = OrderRepo.getInstance().purchaseSuperCode(productId, superiorId, num, salePrice, payType)
            uiThreadExt {
                dismissLoading()
                result.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val wxVo = gson.fromJson(it.data, WxOrderPayBean::class.java)
                    if (wxVo.code == 200) {
                        val wxPayUtil = WxPayUtil(App.i)
                        // Passes the order number, the super-code product type and the stock count
                        // after purchase (num + stockNum) along with the pay data.
                        wxPayUtil.wxPay(wxVo.data.orderPay, -1f, wxVo.data.orderBiz.orderNo, WxPayUtil.PRODUCT_TYPE_SUPER_CODE, num + stockNum)
                    } else if (wxVo.code == 500302) {
                        showPurchaseErrorDialog()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(wxVo))
                    }
                }
                result.err {
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * Creates the order the same way as the WeChat path, but the Alipay outcome comes back through
     * the listener here.
     */
    private fun aliPayPurchaseSuperCode() {
        showLoading()
        doAsync {
            val result = OrderRepo.getInstance().purchaseSuperCode(productId, superiorId, num, salePrice, payType)
            uiThreadExt {
                dismissLoading()
                result.success {
                    val gson = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory()).create()
                    val aliVo = gson.fromJson(it.data, AliPayBean::class.java)
                    if (aliVo.code == 200) {
                        // Needs an attached activity, because the payment runs from it.
                        AlipayUtil.getInstance().pay(activity!!, aliVo.data.orderPay, object : AlipayUtil.AliPayResultListener {
                            override fun paySuccess() {
                                toast("进货成功")
                                hideSoftInput()
                                // Opens the result screen with the stock after purchase. For
                                // example, buying 4 with 10 already in stock gives 14.
                                start(SuperCodePayResultFragment.getInstance(num + stockNum))
                            }

                            override fun payError(errorMessage: String) {
                                toast(errorMessage)
                            }
                        })
                    } else if (aliVo.code == 500302) {
                        showPurchaseErrorDialog()
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(aliVo))
                    }
                }
                result.err {
                    val errorVo = ErrorVo(it.responseCode, it.data ?: "")
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(errorVo))
                }
            }
        }
    }

    /**
     * Shows a one-button dialog telling the user the supplier's stock is short and whom to
     * contact. The button only dismisses it.
     */
    fun showPurchaseErrorDialog() {
        AlertDialog.Builder(context!!)
                .setTitle("进货失败")
                .setMessage("供货商当前库存不足，请联系你的大掌柜或销售代表")
                .setPositiveButton("我知道了") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
    }
}
