/*
 * Shows one shop order's details and lets the buyer pay for it while it is unpaid. A factory puts
 * either a serialized OrderInfo or a bare order number into the arguments. onActivityCreated reads
 * the order number from them, and reqOrderDetail fetches the detail in a doAsync block, parses it
 * with Gson and fills the status, address, product and order-info sections. Loading the detail
 * also stores orderNo and orderAmount, which the pay dialog, the WeChat and Alipay requests and
 * the result screen read later. Alipay's result goes from a worker thread back through mHandler,
 * which opens PayResultFragment on success or failure.
 */
package com.pribenor.weshopandroid.order.fragment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.prirovia.common.http.ErrorVo
import com.prirovia.common.http.NullStringToEmptyAdapterFactory
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshopandroid.order.MyTempOrderInfo
import com.pribenor.weshopandroid.order.view.MyOrderInfoViewHolder
import com.pribenor.weshopandroid.wxapi.WxPayUtil
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.ext.uiThreadExt
import com.pribenor.weshoplib.fragment.BaseSupportFragment
import com.pribenor.weshoplib.model.AliPayBean
import com.pribenor.weshoplib.model.MyOrderDetailBean
import com.pribenor.weshoplib.model.MyOrderDetailInfo
import com.pribenor.weshoplib.model.OrderInfo
import com.pribenor.weshoplib.model.TempAttr
import com.pribenor.weshoplib.model.WxOrderPayBean
import com.pribenor.weshoplib.repository.OrderRepo
import com.pribenor.weshoplib.util.ErrorCodeUtil
import com.pribenor.weshoplib.util.GlideUtil
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.TimeUtil

import java.text.DecimalFormat

import org.jetbrains.anko.doAsync

class MyOrderDetailFragment : BaseSupportFragment() {

    companion object {
        const val ORDER_INFO = "orderInfo"


        /**
         * Stores the whole order under ORDER_INFO, so onActivityCreated takes orderInfo.orderNo
         * and skips the "orderNo" string argument.
         */
        fun getInstance(orderInfo: OrderInfo): MyOrderDetailFragment {
            val fragment = MyOrderDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(ORDER_INFO, orderInfo)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The literal key "orderNo" must match the one read in onActivityCreated. That branch is
         * used only when no OrderInfo is stored, and there a missing key throws.
         */
        fun getInstance(orderNo: String): MyOrderDetailFragment {
            val fragment = MyOrderDetailFragment()
            val bundle = Bundle()
            bundle.putString("orderNo", orderNo)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun getLayoutId(): Int = R.layout.order_fragment_detail

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolBar: CustomToolBar = view!!.findViewById<CustomToolBar>(R.id.toolbar)
        toolBar.setBackListener(View.OnClickListener {
            _mActivity.onBackPressed()
        })
        // A serialized OrderInfo takes priority. Either branch assigns the orderNo field before
        // the request, because the pay dialog later pays against that field and not against the
        // argument.
        val orderInfo: OrderInfo? = arguments!!.getSerializable(ORDER_INFO) as OrderInfo?
        if (orderInfo != null) {
            orderNo = orderInfo.orderNo
            reqOrderDetail(orderInfo.orderNo)
        } else {
            orderNo = arguments!!.getString("orderNo")!!
            reqOrderDetail(orderNo)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initView(orderInfo: OrderInfo) {
        GlideUtil.loadImage(context!!, orderInfo.smallImgUrl, view!!.findViewById<ImageView>(R.id.iv_img))
        view!!.findViewById<TextView>(R.id.tv_product_name).text = orderInfo.prdtName
        view!!.findViewById<TextView>(R.id.tv_price).text = "¥" + DecimalFormat("0.00").format(orderInfo.realPrice)
        view!!.findViewById<TextView>(R.id.tv_product_num).text = "x" + orderInfo.num
        view!!.findViewById<TextView>(R.id.tv_total_price).text = "¥" + DecimalFormat("0.00").format(orderInfo.amount)
        view!!.findViewById<TextView>(R.id.tv_order_no).text = orderInfo.orderNo
    }

    /**
     * Shows a loading indicator, runs the OrderRepo call inside doAsync, and then, in the
     * uiThreadExt block, dismisses the indicator and either parses the success body or toasts the
     * network error.
     */
    private fun reqOrderDetail(orderNo: String) {
        showLoading()
        doAsync {
            val orderDetail = OrderRepo.getInstance().getOrderDetail(orderNo = orderNo)
            uiThreadExt {
                dismissLoading()
                orderDetail.success {
                    // The adapter factory is registered for every parse in this class. A body code
                    // other than 200 is treated as a business error and toasted, and nothing is
                    // drawn.
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create()
                            .fromJson(data, MyOrderDetailBean::class.java)
                    if (bean.code == 200) {
                        // Stored before the sections are drawn, because the WeChat request and
                        // PayResultFragment both read orderAmount. Until a detail loads it stays
                        // 0.
                        orderAmount = bean.data.actualAmount
                        showOrderDetail(bean.data)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                orderDetail.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }


    @SuppressLint("SetTextI18n")
    fun showOrderDetail(data: MyOrderDetailInfo) {
        showOrderStatus(data)
        showReceivingAddress(data)
        showProductInfo(data)
        showOrderInfo(data)
        view!!.findViewById<LinearLayout>(R.id.ll_to_pay).setOnClickListener {
            showPayDialog()
        }
    }

    private fun showReceivingAddress(data: MyOrderDetailInfo) {
        view!!.findViewById<TextView>(R.id.tv_name).text = data.reveName
        view!!.findViewById<TextView>(R.id.tv_phone).text = data.mobile
        // Full-width commas in the address become spaces: "A，B" shows as "A B".
        view!!.findViewById<TextView>(R.id.tv_selected_address).text = data.adress.replace("，", " ")
        // Hides the arrow so the address row does not look editable on this screen.
        view!!.findViewById<ImageView>(R.id.iv_arrow).visibility = View.INVISIBLE
    }

    private fun showOrderInfo(data: MyOrderDetailInfo) {
        view!!.findViewById<TextView>(R.id.tv_order_no).text = data.orderNo
        //支付方式，0：微信，1：支付宝，其他：积分抵扣
        if (data.payWay == 0) {
            view!!.findViewById<TextView>(R.id.tv_pay_type).text = "微信支付"
        } else if (data.payWay == 1) {
            view!!.findViewById<TextView>(R.id.tv_pay_type).text = "支付宝支付"
        } else {
            view!!.findViewById<TextView>(R.id.tv_pay_type).text = "积分抵扣"
        }
        view!!.findViewById<TextView>(R.id.tv_order_time).text = TimeUtil.getTime(data.orderTime)
        view!!.findViewById<TextView>(R.id.tv_pay_time).text = TimeUtil.getTime(data.payTime)
    }

    @SuppressLint("SetTextI18n")
    private fun showProductInfo(data: MyOrderDetailInfo) {
        // Shows actualAmount, which is the same figure the unpaid status line asks the buyer to
        // pay.
        view!!.findViewById<TextView>(R.id.tv_total_price).text = "¥" + DecimalFormat("0.00").format(data.actualAmount)
        // Clears earlier rows first, so drawing the detail again does not duplicate products.
        view!!.findViewById<LinearLayout>(R.id.ll_container_order_info).removeAllViews()
        data.orderProducts.forEach {
            // An empty skuAttr skips JSON parsing and passes an empty attribute text to the row.
            val skuAttr: String = if (it.skuAttr.isNotEmpty()) jsonToString(it.skuAttr) else ""
            val skuHolder = MyOrderInfoViewHolder()
            val skuView = skuHolder.createView(context!!,
                    MyTempOrderInfo(it.productPic, it.productName, it.productPrice, skuAttr, it.productQuantity))
            view!!.findViewById<LinearLayout>(R.id.ll_container_order_info).addView(skuView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // The product-price and points rows change only when points were used; at 0 they keep the
        // visibility set in the layout.
        if (data.useIntegral != 0) {
            view!!.findViewById<LinearLayout>(R.id.ll_product_price).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_integral).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_integral_deduction_money).text =
                    "-¥" + DecimalFormat("0.00").format(data.useIntegral.div(100f))
            // The pre-deduction amount is shown beside the deduction, while tv_total_price keeps
            // actualAmount.
            view!!.findViewById<TextView>(R.id.tv_sale_price).text = "¥" + DecimalFormat("0.00").format(data.amount)

        }
    }

    /**
     * Expects a JSON array of objects with key and value and joins them as "key:value" pairs
     * separated by commas. For example, [{"key":"color","value":"red"},{"key":"size","value":"L"}]
     * becomes "color:red,size:L", and an empty array gives "". Input that is not an array makes
     * asJsonArray throw.
     */
    private fun jsonToString(skuAttr: String): String {
        val gson = Gson()
        val parse = JsonParser().parse(skuAttr)
        val asJsonArray: JsonArray = parse.asJsonArray
        val sb = StringBuffer()
        asJsonArray.forEachIndexed { i, jsonElement ->
            val bean = gson.fromJson(jsonElement, TempAttr::class.java)
            sb.append(bean.key + ":" + bean.value)
            // A comma is added after every element except the last, so the text never ends with a
            // separator.
            if (i != asJsonArray.size() - 1) {
                sb.append(",")
            }
        }
        return sb.toString()
    }

    /**
     * A bottom sheet offers WeChat, Alipay or cancel. Each choice closes the sheet, and the two
     * pay choices send the stored orderNo with their payType string to the same repository call.
     */
    private fun showPayDialog() {
        val bottomSheet = BottomSheetDialog(context!!)
        val dialog = LayoutInflater.from(context!!).inflate(R.layout.order_dialog_pay_type_select, null)
        dialog.findViewById<LinearLayout>(R.id.ll_wechat_pay).setOnClickListener {
            reqWxPay(orderNo, "wechatpay")
            bottomSheet.dismiss()
        }
        dialog.findViewById<LinearLayout>(R.id.ll_alipay).setOnClickListener {
            bottomSheet.dismiss()
            reqAplPay(orderNo, "alipay")
        }
        dialog.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            bottomSheet.dismiss()
        }
        bottomSheet.setContentView(dialog)
        bottomSheet.show()
    }

    @SuppressLint("SetTextI18n")
    private fun showOrderStatus(data: MyOrderDetailInfo) {
        // Status 0 shows the amount due and the pay button, 1 shows the pay time, and 2 shows
        // shipping details with a copy action. Any other value, negatives included, is shown as a
        // completed order with the delivery time.
        when (data.orderStatus) {
            0 -> {
                view!!.findViewById<TextView>(R.id.tv_order_status).text = "待付款"
                view!!.findViewById<TextView>(R.id.tv_logistics_info).text = "等待买家付款"
                view!!.findViewById<TextView>(R.id.tv_status_time).text = "需付款：¥" +
                        DecimalFormat("0.00").format(data.actualAmount)
                // An unpaid order has no pay time or pay type yet, so both rows are hidden.
                view!!.findViewById<LinearLayout>(R.id.ll_pay_time).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_pay_type).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.ll_to_pay).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_pay_text).text = "需付款"
            }
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_order_status).text = "待发货"
                view!!.findViewById<TextView>(R.id.tv_logistics_info).text = "订单信息：正在等待商家发货"
                view!!.findViewById<TextView>(R.id.tv_status_time).text = TimeUtil.getTime(data.payTime)
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.tv_order_status).text = "已发货"
                view!!.findViewById<TextView>(R.id.tv_logistics_info).text = "订单信息：订单打包完成"
                view!!.findViewById<TextView>(R.id.tv_status_time).text = TimeUtil.getTime(data.deliveryTime)
                view!!.findViewById<LinearLayout>(R.id.ll_logistics_info).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tv_logistics_company).text = data.expressName
                view!!.findViewById<TextView>(R.id.tv_logistics_no).text = data.expressNo
                // Copies the express number to the system clipboard as plain text and confirms
                // with a toast.
                view!!.findViewById<TextView>(R.id.tv_copy).setOnClickListener {
                    val cmb = context!!
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", data.expressNo))
                    toast("复制成功")
                }
            }
            else -> {
                view!!.findViewById<TextView>(R.id.tv_order_status).text = "交易完成"
                view!!.findViewById<TextView>(R.id.tv_logistics_info).text = "订单信息：买家已收货"
                view!!.findViewById<TextView>(R.id.tv_status_time).text = TimeUtil.getTime(data.deliveryTime)
            }
        }
    }

    /**
     * Follows the same fetch-and-parse path as the detail request. On code 200 the orderPay string
     * from the body goes straight to aliPay.
     */
    private fun reqAplPay(orderNo: String, payType: String) {
        showLoading()
        doAsync {
            val response = OrderRepo.getInstance().reqOrderDetailPayInfo(orderNo, payType)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val bean = GsonBuilder().registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create()
                            .fromJson(data, AliPayBean::class.java)
                    if (bean.code == 200) {
                        aliPay(orderInfo = bean.data.orderPay)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }

    private fun reqWxPay(orderNo: String, payType: String) {
        showLoading()
        doAsync {
            val response = OrderRepo.getInstance().reqOrderDetailPayInfo(orderNo, payType)
            uiThreadExt {
                dismissLoading()
                response.success {
                    val bean = GsonBuilder()
                            .registerTypeAdapterFactory(NullStringToEmptyAdapterFactory<Any>())
                            .create()
                            .fromJson(data, WxOrderPayBean::class.java)
                    if (bean.code == 200) {
                        // The amount sent to WeChat is orderAmount from the last detail load, not
                        // a value from this pay response.
                        WxPayUtil(context!!)
                                .wxPay(orderInfo = bean.data.orderPay,
                                        price = orderAmount,
                                        orderNo = orderNo,
                                        productType = WxPayUtil.PRODUCT_TYPE_GOODS)
                    } else {
                        toast(ErrorCodeUtil.getErrorMessage(bean))
                    }
                }
                response.err {
                    toast(ErrorCodeUtil.getNewWorkErrorMessage(ErrorVo(responseCode, data ?: "")))
                }
            }
        }
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
     * posted to mHandler, which runs on the looper of the thread that built this fragment.
     */
    fun aliPay(orderInfo: String) {
        Thread(Runnable {
            val alipay = PayTask(this@MyOrderDetailFragment.activity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            // mHandler casts msg.obj without checking what, so every message it receives must
            // carry an Alipay result map.
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }).start()

    }

    private val SDK_PAY_FLAG = 2001
    /**
     * Also passed to PayResultFragment, so the result screen shows the amount from the detail
     * load.
     */
    var orderAmount: Float = 0f
    private var orderNo: String = ""
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // getValue needs both "resultStatus" and "result" in the map; if either key is absent,
            // it throws.
            val payResult = msg.obj as Map<String, String>
            val resultStatus = payResult.getValue("resultStatus")
            val resultInfo = payResult.getValue("result")
            // 9000：支付成功，6001：用户取消，其他：支付失败
            if (resultStatus == "9000") {
                toast("支付成功")
                // Success opens the result screen with status 1 and failure with status 2. A
                // cancel only logs, so the user stays on this detail screen.
                start(PayResultFragment.getInstance(orderAmount, 1, orderNo))
            } else if (resultStatus == "6001") {
                LogUtil.e("支付宝", "取消支付")
            } else {
                toast("支付失败")
                start(PayResultFragment.getInstance(orderAmount, 2, orderNo))
            }
        }
    }
}
