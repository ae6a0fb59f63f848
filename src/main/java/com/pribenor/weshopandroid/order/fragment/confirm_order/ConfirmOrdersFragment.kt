/*
 * Drives the order confirmation screen. Either one product or a list of cart rows becomes
 * Serializable OrderInfo arguments, and each item gets one row view. Item count, price total,
 * point deduction and amount due stay in sync as the user edits quantities or points. The shipping
 * address is either picked from a saved list or typed in and saved through ConfirmOrderPresenter,
 * and its deliverability is checked before payment. A pay tap runs a chain (save address if
 * needed, check it, confirm points, then toPay picks a presenter request by payType), and Alipay
 * results return from a worker thread through mHandler.
 */
package com.pribenor.weshopandroid.order.fragment.confirm_order

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.view.View
import android.widget.LinearLayout
import com.alipay.sdk.app.PayTask
import com.prirovia.common.utils.AntiShakeUtils
import com.pribenor.weshopandroid.fragment.order.confirm_order.ConfirmOrderContract
import com.pribenor.weshopandroid.fragment.order.confirm_order.ConfirmOrderPresenter
import com.pribenor.weshopandroid.moduleorder.R
import com.pribenor.weshopandroid.order.dialog.ConfirmIntegralPayDialog
import com.pribenor.weshopandroid.order.fragment.PayResultFragment
import com.pribenor.weshopandroid.order.view.ProductInfoViewHolder
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.model.MyShopingCartData
import com.pribenor.weshoplib.model.ProductDetailInfo
import com.pribenor.weshoplib.model.ReceivingAddress
import com.pribenor.weshoplib.mvp.BaseMvpSupportFragment
import com.pribenor.weshoplib.util.DefaultTextWatcher
import com.pribenor.weshoplib.util.LogUtil
import com.quarafen.android.modularization.call
import java.io.Serializable
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.order_fragment_confirm_order.*

class ConfirmOrdersFragment : BaseMvpSupportFragment<ConfirmOrderContract.View, ConfirmOrderPresenter>(),
    ConfirmOrderContract.View {

    override var mPresenter: ConfirmOrderPresenter = ConfirmOrderPresenter()

    // Reads the list that either getInstance overload stores under "orderList". The fragment must
    // be built through getInstance, or the non-null assertion fails on first access. Its OrderInfo
    // objects are shared with the row callbacks, which change productNum in place, so the list
    // sent to the pay requests carries the current quantities.
    private val orderInfoList by lazy {
        arguments!!.getSerializable("orderList") as ArrayList<OrderInfo>
    }

    /**
     * 选择收货地址页面的请求码
     */
    internal val REQUEST_TYPE_DEFAULT_ADDRESS = 100

    // Id of the address the order ships to, or -1 when none is settled yet. The pay click treats
    // -1 as "save the typed address first". It is reset to -1 when the detail text or region
    // changes, or when the address proves undeliverable inside the pay chain.
    var defaultAddressId = -1

    // Points balance reported to showMyIntegral; every price calculation here converts 100 points
    // to 1.00.
    var totalScore: Int = 0

    var productTotalNum = 0

    // Running sum of productNum × salePrice as a Float; comparisons against it go through
    // Math.round(x * 100) so they work in whole cents and absorb float drift.
    var productTotalPrice = 0F

    // Money taken off by points: the accepted point count divided by 100, or 0 when points are
    // off.
    var deductionPrice = 0F

    var isUseScore = false;

    // Row holders keyed by productId as a string, the same form as the row view tags and the
    // product ids returned by the address check.
    val hodlers = HashMap<String, ProductInfoViewHolder>()

    // Reused buffer for the comma-separated ids sent to checkAddress; it is cleared before each
    // rebuild.
    val productIds: StringBuilder = StringBuilder()

    private val SDK_PAY_FLAG = 2001

    // Receives the map returned by PayTask.payV2 on the thread that created this handler. "9000"
    // opens the result page with flag 1, "6001" opens the main module with isMyOrder set, and any
    // other status opens the result page with flag 2. Both result pages get the charged amount and
    // the order number the presenter generated.
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val resultObj = msg.obj as Map<String, String>
            val resultStatus = resultObj.getValue("resultStatus")
            val result = resultObj.getValue("result")
            LogUtil.e("Alipay_status", resultStatus)
            if (resultStatus == "9000") {
                start(PayResultFragment.getInstance(productTotalPrice - deductionPrice, 1, mPresenter.generatedOrderNo))
            } else if (resultStatus == "6001") {
                LogUtil.e("支付宝", "取消支付");
                call(context!!, "module_app", "open_main") {
                    val bundle = this.bundle
                    bundle.putBoolean("isMyOrder", true)
                }
            } else {
                start(PayResultFragment.getInstance(productTotalPrice - deductionPrice, 2, mPresenter.generatedOrderNo))
            }
        }
    }

    companion object {
        /**
         * Builds arguments for buying a single product directly; the item has no cartId, so
         * initView adds nothing to the presenter's cart ids. Arguments are positional, so attrName
         * lands in OrderInfo.attrNum.
         */
        fun getInstance(
            productDetail: ProductDetailInfo,
            attrId: String,
            npId: String,
            attrName: String,
            npNum: String,
            num: Int,
            salePrice: Float
        ): ConfirmOrdersFragment {
            val confirmOrdersFragment = ConfirmOrdersFragment()
            val bundle = Bundle()
            val orderInfoList = ArrayList<OrderInfo>()
            val info = OrderInfo(
                productDetail.id.toLong(), productDetail.supplierId.toLong(), productDetail.name,
                salePrice, productDetail.smallImgUrl,
                num, attrId, npId, attrName, npNum
            )
            orderInfoList.add(info)
            bundle.putSerializable("orderList", orderInfoList)
            confirmOrdersFragment.arguments = bundle
            return confirmOrdersFragment
        }

        /**
         * Builds one OrderInfo per selected cart row, in list order, keeping each row's cartId so
         * initView can pass them to the presenter.
         */
        fun getInstance(list: ArrayList<MyShopingCartData>): ConfirmOrdersFragment {
            val confirmOrdersFragment = ConfirmOrdersFragment()
            val bundle = Bundle()
            val orderInfoList = ArrayList<OrderInfo>()
            for (data in list) {
                val info = OrderInfo(
                    data.prodId, data.supplierId, data.prodName, data.salePrice, data.imgUrl,
                    data.productNum, data.attrId, data.npId, data.attrName, data.npName, data.cartId
                )
                orderInfoList.add(info)
            }
            bundle.putSerializable("orderList", orderInfoList)
            confirmOrdersFragment.arguments = bundle
            return confirmOrdersFragment
        }
    }

    override fun getLayoutId() = R.layout.order_fragment_confirm_order

    // Rows and listeners are set up before mPresenter.init runs, so any view callback it triggers
    // finds them in place.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolbar.backListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                _mActivity.onBackPressed()
            }
        }
        initView()
        mPresenter.init(context!!)
    }

    override fun onResume() {
        super.onResume()
        // Once an order has been generated on the isWxPay route, returning to this fragment sends
        // the user to the main module with isMyOrder set instead of leaving a confirmation screen
        // for an existing order.
        if (mPresenter.isOrderGenerated && mPresenter.isWxPay) {
            call(context!!, "module_app", "open_main") {
                bundle.putBoolean("isMyOrder", true)
            }
        }
    }

    override fun showMyIntegral(integral: Int) {
        totalScore = integral
        // Points are only offered for a single-item order with a non-zero balance; the panel shows
        // the balance's money value, e.g. 250 points → "2.50".
        if (totalScore == 0 || orderInfoList.size > 1) {
            ll_score_deduction.visibility = View.GONE
        } else {
            ll_score_deduction.visibility = View.VISIBLE
            tv_total_score.text = totalScore.toString()
            tv_money_of_score_deduction.text = DecimalFormat("0.00").format(totalScore.toFloat() / 100)
        }
    }

    override fun showDefaultAddressUI(data: ReceivingAddress) {
        ll_default_address.visibility = View.VISIBLE
        ll_edit_address.visibility = View.GONE
        defaultAddressId = data.addressId
        tv_name.text = data.addressee
        tv_phone.text = data.phone
        tv_selected_address.text =
            data.provName + data.cityName + data.districtName + data.address
        // Builds ids like "11,12,13" with no trailing comma and checks delivery with isPayNext
        // false, so addressIsArrive only updates the UI.
        if (orderInfoList.isEmpty())
            return
        productIds.clear()
        orderInfoList.forEachIndexed { index, orderInfo ->
            if (index == orderInfoList.size - 1) {
                productIds.append(orderInfo.productId)
            } else {
                productIds.append(orderInfo.productId.toString() + ",")
            }
        }
        mPresenter.checkAddress(data.addressId.toString(), productIds.toString(), false)
    }

    override fun showEditAddressUI() {
        ll_default_address.visibility = View.GONE
        ll_edit_address.visibility = View.VISIBLE
    }

    // An empty list means every product can be delivered: pay is enabled, every row is reset, and
    // inside the pay chain payment starts at once. A non-empty list holds undeliverable product
    // ids. Inside the pay chain it only warns and clears defaultAddressId; otherwise it marks
    // those rows and disables pay.
    override fun addressIsArrive(list: List<String>, isPayNext: Boolean) {
        if (list.isEmpty()) {
            ll_pay.setBackgroundResource(R.drawable.bg_red_gradient)
            ll_pay.isEnabled = true
            val containerLayout = ll_product_container
            for (i in 0..containerLayout.childCount - 1) {
                val productContainer = containerLayout.getChildAt(i)
                if (hodlers.containsKey(productContainer.tag.toString())) {
                    val holder = hodlers.get(productContainer.tag.toString());
                    holder?.let {
                        holder.addressCanArrive(context!!);
                    }
                }
            }
            if (isPayNext) {
                toPay()
            }
        } else {
            if (isPayNext) {
                toast("该商品在收货地址内不可售，请重选收货地址")
                defaultAddressId = -1
            } else {
                for (productId in list) {
                    if (hodlers.containsKey(productId)) {
                        val holder = hodlers.get(productId);
                        holder?.let {
                            holder.addressCanNotArrive(context!!);
                        }
                    }
                }
                ll_pay.setBackgroundResource(R.color.color_CCCCCC)
                ll_pay.isEnabled = false
            }
        }
    }

    // A region was picked in the presenter's city chooser, so the typed address matches no saved
    // id and must be saved again on the next pay tap.
    override fun updateAddress() {
        defaultAddressId = -1
        tv_address.text =
            mPresenter.provinceName + " " + mPresenter.cityName + " " + mPresenter.distirctName
        tv_address.setTextColor(ContextCompat.getColor(context!!, R.color.color_gray_2e2e2e))
    }

    // Totals start from the argument quantities, e.g. 2 × 9.90 plus 1 × 5.00 gives 3 items and
    // 24.80. Each row's callbacks move the totals and the captured OrderInfo's productNum by one
    // unit, then recompute the deduction, which may be clamped to the new total. Non-empty cartIds
    // are appended, each followed by a comma.
    private fun initView() {
        orderInfoList.forEach {
            productTotalNum += it.productNum
            productTotalPrice += (it.productNum * it.salePrice)
            if (it.cartId.isNotEmpty()) {
                mPresenter.cartIds.append(it.cartId + ",")
            }
            val holder = ProductInfoViewHolder()
            val productView = holder.createView(context!!, it)
            holder.setNumChangeEvent(object : ProductInfoViewHolder.NumChangeEvent {
                @SuppressLint("SetTextI18n")
                override fun plusEvent(plusPrice: Float) {
                    productTotalNum++
                    it.productNum += 1
                    productTotalPrice += plusPrice
                    tv_goods_num.text = "共" + productTotalNum + "件商品"
                    tv_total_price.text = DecimalFormat("0.00").format(productTotalPrice)
                    calculateScoreAndPrice()
                }

                @SuppressLint("SetTextI18n")
                override fun reduceEvent(reducePrice: Float) {
                    productTotalNum--
                    it.productNum -= 1
                    productTotalPrice -= reducePrice
                    tv_goods_num.text = "共" + productTotalNum + "件商品"
                    tv_total_price.text = DecimalFormat("0.00").format(productTotalPrice)
                    calculateScoreAndPrice()
                }
            })
            productView.tag = it.productId
            hodlers[it.productId.toString()] = holder
            // Height -2 is LayoutParams.WRAP_CONTENT; the tag holds the Long productId, which
            // addressIsArrive matches through toString.
            ll_product_container.addView(productView, LinearLayout.LayoutParams.MATCH_PARENT, -2)
        }
        tv_goods_num.text = "共" + productTotalNum + "件商品"
        tv_total_price.text = DecimalFormat("0.00").format(productTotalPrice)
        tv_actual_price.text = DecimalFormat("0.00").format(productTotalPrice)
        initOnClickEvent()
        initEditTextListener()
    }

    private fun initEditTextListener() {
        edit_detail_address.addTextChangedListener(object : DefaultTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Editing the detail address drops any saved address id, forcing
                // saveDefaultAddress on the next pay tap.
                defaultAddressId = -1
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun initOnClickEvent() {
        // Pay tap order: rapid repeat taps are ignored. An existing order only gets the hint
        // dialog. With a settled address, a points deduction is confirmed first, otherwise payment
        // starts. Without one, the typed address is saved, and the chain continues through
        // saveDefaultAddressSuccess and addressIsArrive into toPay.
        ll_pay.setOnClickListener {
            if (AntiShakeUtils.isInvalidClick(ll_pay)) return@setOnClickListener
            if (mPresenter.isOrderGenerated) {
                showOrderHintDialog()
            } else {
                if (defaultAddressId != -1) {
                    if (isUseScore && deductionPrice > 0) {
                        showConfirmPayDialog()
                    } else {
                        toPay()
                    }
                } else {
                    saveDefaultAddress()
                }
            }
        }
        ll_address_select.setOnClickListener {
            hideSoftInput()
            mPresenter.showCityUtil()
        }
        ll_default_address.setOnClickListener {
            call(this, "module_user_profile", "open_my_address_fragment") {
                val bundle = this.bundle
                bundle.putInt("requestCode", REQUEST_TYPE_DEFAULT_ADDRESS)
            }
        }
        // tempPayType remembers the chosen method so calculateScoreAndPrice can restore it once
        // points stop covering the whole total.
        ll_alipay.setOnClickListener {
            checkbox_ali_pay.isChecked = true
            checkbox_wx_pay.isChecked = false
            mPresenter.payType = 1
            mPresenter.tempPayType = mPresenter.payType
        }
        ll_wx_pay.setOnClickListener {
            checkbox_ali_pay.isChecked = false
            checkbox_wx_pay.isChecked = true
            mPresenter.payType = 0
            mPresenter.tempPayType = mPresenter.payType
        }
        // Turning points on pre-fills the full balance, which calculateScoreAndPrice then clamps
        // to the total; turning them off writes "0". Both setText calls also fire the edit_score
        // watcher.
        switch_score.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                ll_use_score.visibility = View.VISIBLE
                isUseScore = true
                edit_score.setText(totalScore.toString())
                calculateScoreAndPrice()
            } else {
                ll_use_score.visibility = View.GONE
                isUseScore = false
                edit_score.setText("0")
                calculateScoreAndPrice()
            }
        }
        edit_score.addTextChangedListener(object : DefaultTextWatcher() {
            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                editTextfilter(s.toString())
                calculateScoreAndPrice()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun editTextfilter(contents: String) {
        val numlength = contents.length;
        //把"00"改成"0"
        if (contents == "00") {
            edit_score.setText("0");
        }
        // 去掉以0开头的串中的前导0
        if (numlength > 1) {
            if (contents[0].toString() == "0") {
                for (i in 0..contents.length - 1) {
                    val s2 = contents[i].toString();
                    if (s2 != "0") {
                        val newContent = contents.substring(i, numlength);
                        edit_score.setText(newContent)
                        return;
                    }
                }
            }
        }
    }

    private fun showConfirmPayDialog() {
        // The dialog receives the deduction in points, e.g. 12.34 → 1234.
        val dialog = ConfirmIntegralPayDialog.newInstance(Math.round(deductionPrice * 100))
        dialog.show(childFragmentManager, ConfirmIntegralPayDialog::class.java.name)
        dialog.setDialogCallBack(object : ConfirmIntegralPayDialog.DialogCallback {
            override fun callback() {
                toPay()
                dialog.dismiss()
            }
        })
    }

    // Derives deductionPrice and the amount due from the points field. Non-numeric or overflowing
    // input becomes Int.MAX_VALUE; any value above the balance, or with more digits, is replaced
    // by the balance and then capped at the total in cents. Example: balance 1500, total 12.34,
    // typing 1500 gives 1234, a deduction of 12.34 and 0.00 due. Each setText re-enters through
    // the watcher, and that pass finds the value already in range.
    internal fun calculateScoreAndPrice() {
        val str = edit_score.text
        if (str.isEmpty()) {
            deductionPrice = 0F;
            tv_money_of_cur_score_deduction.text = DecimalFormat("0.00").format(deductionPrice)
            tv_actual_price.text = DecimalFormat("0.00").format(productTotalPrice - deductionPrice)
            return;
        }
        if (isUseScore) {
            var score = edit_score.text.toString().toIntOrNull() ?: Int.MAX_VALUE
            if (score > totalScore || score.toString().length > totalScore.toString().length) {
                edit_score.setText(totalScore.toString())
                score = Integer.parseInt(edit_score.text.toString())
            }
            val productCentPrice = Math.round(productTotalPrice * 100)
            if (score > productCentPrice) {
                edit_score.setText(productCentPrice.toString())
                score = Integer.parseInt(edit_score.text.toString())
            }
            tv_money_of_cur_score_deduction.text = DecimalFormat("0.00").format(score / 100F)
            deductionPrice = score / 100F
            tv_actual_price.text = DecimalFormat("0.00").format(productTotalPrice - deductionPrice)
        } else {
            deductionPrice = 0F
            tv_money_of_cur_score_deduction.text = DecimalFormat("0.00").format(deductionPrice)
            tv_actual_price.text = DecimalFormat("0.00").format(productTotalPrice - deductionPrice)
        }

        // When points cover the total exactly in cents, payType becomes 2, which routes toPay to
        // the all-points request, and the method choice is hidden. Otherwise the remembered method
        // and its checkbox are restored.
        if (Math.round(productTotalPrice * 100) == Math.round(deductionPrice * 100)) {
            mPresenter.payType = 2
            ll_pay_way.visibility = View.GONE
            checkbox_wx_pay.isChecked = false
            checkbox_ali_pay.isChecked = false
        } else {
            mPresenter.payType = mPresenter.tempPayType
            ll_pay_way.visibility = View.VISIBLE
            if (mPresenter.payType == 0) {
                checkbox_wx_pay.isChecked = true
                checkbox_ali_pay.isChecked = false
            } else if (mPresenter.payType == 1) {
                checkbox_wx_pay.isChecked = false
                checkbox_ali_pay.isChecked = true
            }
        }
    }

    // Fields are checked in order, and the first empty one stops with a toast. Region names and
    // ids come from the presenter's city chooser; success returns through
    // saveDefaultAddressSuccess.
    private fun saveDefaultAddress() {
        val name = edit_name.text.toString()
        val phone = edit_phone.text.toString()
        val address = tv_address.text.toString()
        val detailAddress = edit_detail_address.text.toString()
        if (name.isEmpty()) {
            toast("请填写收货人姓名")
            return
        }
        if (phone.isEmpty()) {
            toast("请填写收货人手机号")
            return
        }
        if (address.isEmpty()) {
            toast("请选择所在地区")
            return
        }
        if (detailAddress.isEmpty()) {
            toast("请输入详细地址")
            return
        }
        mPresenter.saveAddress(
            detailAddress,
            name,
            phone,
            mPresenter.provinceName,
            mPresenter.provinceId,
            mPresenter.cityName,
            mPresenter.cityId,
            mPresenter.distirctName,
            mPresenter.districtId,
            1
        )
    }

    // Continues the pay chain: the new id becomes the order address, and delivery is checked with
    // isPayNext true, so addressIsArrive starts payment when every product can be delivered.
    override fun saveDefaultAddressSuccess(addressId: Int) {
        defaultAddressId = addressId
        productIds.clear()
        orderInfoList.forEachIndexed { index, orderInfo ->
            if (index == orderInfoList.size - 1) {
                productIds.append(orderInfo.productId)
            } else {
                productIds.append(orderInfo.productId.toString() + ",")
            }
        }
        mPresenter.checkAddress(addressId.toString(), productIds.toString(), true)
    }

    // The deduction is sent in points (deductionPrice × 100, rounded). payType 0 and 1 pick the
    // two app payment requests, and any other value picks the all-points request.
    private fun toPay() {
        if (mPresenter.payType == 0) {
            mPresenter.reqWxPay(defaultAddressId, Math.round(deductionPrice * 100), orderInfoList)
        } else if (mPresenter.payType == 1) {
            mPresenter.reqAliPay(defaultAddressId, Math.round(deductionPrice * 100), orderInfoList)
        } else {
            mPresenter.reqAllIntegralPay(defaultAddressId, Math.round(deductionPrice * 100), orderInfoList)
        }
    }


    // An address chosen on the address list page is shown, which also rechecks delivery for it,
    // and is then handed to the presenter.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_TYPE_DEFAULT_ADDRESS) {
                val address = data?.getSerializableExtra("address") as ReceivingAddress
                showDefaultAddressUI(address)
                mPresenter.updateAddressInfo(address)
            }
        }
    }


    // Shown instead of paying again once an order exists. Back and outside taps cannot close it,
    // and its positive button opens the main module with isMyOrder set.
    private fun showOrderHintDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("温馨提示")
        builder.setMessage("您的订单已生成，请前往[订单]继续支付。")
        builder.setCancelable(false)
        builder.setPositiveButton("查看订单", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                di?.dismiss()
                call(context!!, "module_app", "open_main") {
                    val bundle = this.bundle
                    bundle.putBoolean("isMyOrder", true)
                }
            }
        })
        builder.setNegativeButton("稍后再说", object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface?, i: Int) {
                di?.dismiss()
            }
        })
        builder.create().show()
    }


    override fun onDestroy() {
        super.onDestroy()
        mPresenter.destoryData()
    }

    // PayTask.payV2 blocks until the payment flow finishes, so it runs on a new thread and posts
    // its result map to mHandler with what = SDK_PAY_FLAG.
    override fun aliPay(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result;
            mHandler.sendMessage(msg)
        }
        Thread(payRunnable).start()
    }

    // All-points payment passes the remaining amount with flag 1 and no order number.
    override fun allIntegralPaySuccess() {
        start(PayResultFragment.getInstance(productTotalPrice - deductionPrice, 1))
    }

    override fun showLoadingDialog() {
        showLoading()
    }

    override fun dismissLoadingDialog() {
        dismissLoading()
    }

    // Serializable so the list can travel in fragment arguments. productNum is var because the
    // quantity buttons change it in place, and cartId stays empty for direct purchases.
    data class OrderInfo(
        val productId: Long,
        val supplierId: Long,
        val productName: String,
        val salePrice: Float,
        val smallImgUrl: String,
        var productNum: Int = 1,
        var attrId: String = "",
        var npId: String = "",
        var attrNum: String = "",
        var npNum: String = "",
        var cartId: String = "",
        var isAddressWarn: Boolean = false
    ) : Serializable
}
