/*
 * Shows the outcome of a WeChat payment and routes the user back to the main screen with a bundle
 * flag naming where to land. onCreate picks one of two layouts from the shared
 * WxPayUtil.productType, wires the navigation buttons, then registers with the SDK and passes it
 * the launching intent, and onNewIntent does the same for later intents. The SDK reports back
 * through onResp, which shows the stored price once, updates the title and status views by result
 * code, and records isPaySuccess. The toolbar back button reads that flag, and the hardware back
 * key routes to main instead of closing.
 */
package com.pribenor.weshopandroid.wxapi

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prirovia.common.utils.SysStatusBarUtil
import com.prirovia.common.widget.toolbar.CustomToolBar
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.activity.BaseSupportActivity
import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.view.StyledTextView
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.quarafen.android.modularization.call
import java.text.DecimalFormat

class WXPayEntryActivity : BaseSupportActivity(), IWXAPIEventHandler {

    /**
     * Set only in onResp and read by the toolbar back listener for goods orders; it stays false
     * until a pay response arrives, so an early back press lands on isExhibition.
     */
    var isPaySuccess = false

    /**
     * Created in onCreate; onNewIntent dereferences it with !!, so it relies on onCreate having
     * run first.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pay_result)
        SysStatusBarUtil.setDarkBar(this)

        // Any product type other than the super-code one, including an unset value, falls through
        // to the goods layout.
        if (WxPayUtil.productType == WxPayUtil.PRODUCT_TYPE_SUPER_CODE) {
            findViewById<LinearLayout>(R.id.ll_goods_pay_result).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_super_code_pay_result).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cur_stock_num).text =
                "当前库存数：${WxPayUtil.curStockNum}"
            findViewById<StyledTextView>(R.id.stv_finished).setOnClickListener {
                call("module_app", "open_main") {
                    bundle.putBoolean("isStockInfo", true)
                }
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_goods_pay_result).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_super_code_pay_result).visibility = View.GONE
        }

        // For goods, a successful payment leads to isMyOrder and anything else to isExhibition;
        // every other product type always opens isStockInfo.
        findViewById<CustomToolBar>(R.id.toolbar).setBackListener {
            if (WxPayUtil.productType == WxPayUtil.PRODUCT_TYPE_GOODS) {
                if (isPaySuccess) {
                    call("module_app", "open_main") {
                        bundle.putBoolean("isMyOrder", true)
                    }
                } else {
                    call("module_app", "open_main") {
                        bundle.putBoolean("isExhibition", true)
                    }
                }
            } else {
                call("module_app", "open_main") {
                    bundle.putBoolean("isStockInfo", true)
                }
            }
        }

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        api!!.registerApp("YOUR_WX_APP_ID")
        // The SDK parses this intent and reports the result by calling onResp on this activity as
        // the handler.
        api!!.handleIntent(intent, this)


        findViewById<StyledTextView>(R.id.tv_back_home).setOnClickListener {
            call("module_app", "open_main") {
                bundle.putBoolean("isExhibition", true)
            }
        }

        findViewById<StyledTextView>(R.id.tv_btn_right).setOnClickListener {
            call("module_app", "open_main") {
                bundle.putBoolean("isMyOrder", true)
            }
        }
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the intent just handed to the
        // SDK.
        setIntent(intent)
        api!!.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        LogUtil.e("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode)
        // A price of 0f means there is nothing to show; resetting it to 0f after display keeps a
        // second response from showing it again. For example 12.5f is formatted as ¥12.50.
        if (WxPayUtil.wxPayPrice != 0f && WxPayUtil.productType == WxPayUtil.PRODUCT_TYPE_GOODS) {
            findViewById<LinearLayout>(R.id.ll_pay_text).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_pay_price).text = "¥${
                DecimalFormat("0.00").format(WxPayUtil.wxPayPrice)
            }"
            WxPayUtil.wxPayPrice = 0f
        }

        // Responses of any other type leave the screen unchanged apart from the price block above.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            when {
                // Goods orders toggle the success and fail views; super-code orders keep the 进货
                // title and only change the status text.
                resp.errCode == 0 -> {
                    toast("支付成功")
                    isPaySuccess = true
                    if (WxPayUtil.productType == WxPayUtil.PRODUCT_TYPE_GOODS) {
                        findViewById<CustomToolBar>(R.id.toolbar).setTitleText("支付成功")
                        findViewById<TextView>(R.id.tv_pay_success).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_pay_fail).visibility = View.GONE
                    } else {
                        findViewById<CustomToolBar>(R.id.toolbar).setTitleText("进货")
                        findViewById<TextView>(R.id.tv_super_code_status).text = "进货成功"
                    }
                }
                // user cancelled the payment
                resp.errCode == -2 -> finish()
                else -> {
                    toast("支付失败")
                    isPaySuccess = false
                    if (WxPayUtil.productType == WxPayUtil.PRODUCT_TYPE_GOODS) {
                        findViewById<CustomToolBar>(R.id.toolbar).setTitleText("支付失败")
                        findViewById<TextView>(R.id.tv_pay_success).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_pay_fail).visibility = View.VISIBLE
                    } else {
                        findViewById<CustomToolBar>(R.id.toolbar).setTitleText("进货")
                        findViewById<TextView>(R.id.tv_super_code_status).text = "进货失败"
                        // Hides the stock count that onCreate filled in, so a failed restock does
                        // not show it.
                        findViewById<TextView>(R.id.tv_cur_stock_num).visibility = View.GONE
                    }

                }
            }
        }
    }

    /**
     * Returning true consumes the back key, so the default finish does not run; every other key
     * goes to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (WxPayUtil.productType == WxPayUtil.PRODUCT_TYPE_GOODS) {
                call("module_app", "open_main") {
                    bundle.putBoolean("isMyOrder", true)
                }
            } else {
                call("module_app", "open_main") {
                    bundle.putBoolean("isStockInfo", true)
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
