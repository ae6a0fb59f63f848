/*
 * Exercises WxPayUtil and WXPayEntryActivity, which communicate through static fields on
 * WxPayUtil: productType, wxPayPrice and curStockNum are set before each screen is built, and the
 * screen reads them. A pay attempt with no WeChat client only shows a toast. After that, a goods
 * screen and a stock screen are each handed a PayResp through onResp. The test puts productType
 * back to goods at the end because that field outlives the test.
 */
package com.pribenor.weshopandroid.wxapi

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.pribenor.weshopandroid.Settled
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.model.WxOrderPayInfo
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** WeChat pay: nothing is kept when WeChat is missing; the result screen shows what was paid for. */
@RunWith(RobolectricTestRunner::class)
class WxPayTest {
    @get:Rule
    val settled = Settled()


    @Test
    fun theResultScreenShowsTheGoodsAmountOrTheStockAfterAPurchase() {
        Tool.init(RuntimeEnvironment.getApplication())
        WxPayUtil.productType = WxPayUtil.PRODUCT_TYPE_GOODS
        val order = WxOrderPayInfo("sign", "prepay-1", "partner-1", "wx-app", "Sign=WXPay", "1700000000", "nonce")
        // The call asks for PRODUCT_TYPE_SUPER_CODE with stock 25, but with no WeChat client it
        // stops at the toast; the assert below shows productType is left at GOODS.
        WxPayUtil(RuntimeEnvironment.getApplication()).wxPay(order, 3f, "NO-1", WxPayUtil.PRODUCT_TYPE_SUPER_CODE, 25)
        // The toast is posted to the main looper, so it is only visible after idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertEquals(WxPayUtil.PRODUCT_TYPE_GOODS, WxPayUtil.productType)

        WxPayUtil.wxPayPrice = 12.5f
        val goods = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // errCode 0 is the success response.
        goods.onResp(PayResp().apply { errCode = 0 })
        // 12.5f is shown with two decimals, which gives ¥12.50.
        assertEquals("¥12.50", goods.findViewById<TextView>(R.id.tv_pay_price).text.toString())
        assertEquals("支付成功", goods.findViewById<CustomToolBar>(R.id.toolbar).titleText)
        assertEquals(View.VISIBLE, goods.findViewById<View>(R.id.tv_pay_success).visibility)
        // A successful response resets the static price to 0f.
        assertEquals(0f, WxPayUtil.wxPayPrice)

        WxPayUtil.productType = WxPayUtil.PRODUCT_TYPE_SUPER_CODE
        WxPayUtil.curStockNum = 25
        // The stock layout is already visible before any response, so the screen picks the type
        // and the stock count up when it is created.
        val stock = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, stock.findViewById<View>(R.id.ll_super_code_pay_result).visibility)
        assertEquals("当前库存数：25", stock.findViewById<TextView>(R.id.tv_cur_stock_num).text.toString())
        // errCode -1 switches the stock status text to the failure message.
        stock.onResp(PayResp().apply { errCode = -1 })
        assertEquals("进货失败", stock.findViewById<TextView>(R.id.tv_super_code_status).text.toString())
        // The static type is restored so later tests start with goods.
        WxPayUtil.productType = WxPayUtil.PRODUCT_TYPE_GOODS
    }
}
