package com.pribenor.weshopandroid.wxapi

import android.content.Context
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.model.WxOrderPayInfo
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Pays an order with WeChat: builds the PayReq from the backend's pay parameters and sends it.
 * WeChat answers in WXPayEntryActivity, which reads what was paid for from the companion.
 */
class WxPayUtil(private val context: Context) {

    /**
     * [price] is shown on the result screen (goods only); [curStockNum] is the stock after a
     * super-code purchase.
     */
    fun wxPay(orderInfo: WxOrderPayInfo, price: Float, orderNo: String, productType: Int, curStockNum: Int = 0) {
        val api = WXAPIFactory.createWXAPI(context, orderInfo.appId)
        if (!api.isWXAppInstalled) {
            toast("您还未安装微信客户端")
            return
        }
        api.registerApp(orderInfo.appId)
        WxPayUtil.productType = productType
        wxPayPrice = price
        WxPayUtil.curStockNum = curStockNum
        val req = PayReq()
        req.appId = orderInfo.appId
        req.partnerId = orderInfo.partnerId
        req.prepayId = orderInfo.prepayId
        req.packageValue = orderInfo.packageValue
        req.nonceStr = orderInfo.nonceStr
        req.timeStamp = orderInfo.timeStamp
        req.sign = orderInfo.sign
        // handed back in the PayResp
        req.extData = orderNo
        api.sendReq(req)
    }

    companion object {
        const val PRODUCT_TYPE_GOODS = 1
        const val PRODUCT_TYPE_SUPER_CODE = 2

        /** What the last payment was for: PRODUCT_TYPE_GOODS or PRODUCT_TYPE_SUPER_CODE. */
        var productType = PRODUCT_TYPE_GOODS

        /** The amount of the last goods payment; 0 once the result screen has shown it. */
        var wxPayPrice = 0f

        /** The stock after the last super-code purchase. */
        var curStockNum = 0
    }
}
