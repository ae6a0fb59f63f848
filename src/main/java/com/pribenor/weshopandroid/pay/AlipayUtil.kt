/*
 * Starts an Alipay payment on a new thread with PayTask.payV2 and passes the result map to a
 * Handler, which acts on resultStatus. "9000" calls paySuccess, "6001" is only logged, and any
 * other status passes the "result" text to payError. One lazily built shared instance holds a
 * single listener field, so each pay call replaces the listener that the next result reaches.
 */
package com.pribenor.weshopandroid.pay

import android.app.Activity
import android.os.Handler
import android.os.Message
import com.alipay.sdk.app.PayTask
import com.pribenor.weshoplib.util.LogUtil

/**支付宝打开*/
class AlipayUtil {
    //所有消息，都用此方法发送
    private val mHandler = object : Handler() {
        // getValue throws if either key is missing from the result map.
        override fun handleMessage(msg: Message) {
            val resultInfo = msg.obj as Map<String, String>
            val resultStatus = resultInfo.getValue("resultStatus")
            val memo = resultInfo.getValue("result")
            when (resultStatus) {
                "9000" -> {
                    mPayResultListener?.paySuccess()
                }
                "6001" -> {
                    LogUtil.e("支付宝", "取消支付")
                }
                else -> {
                    mPayResultListener?.payError(memo)
                }
            }
        }
    }

    private var mPayResultListener: AliPayResultListener? = null

    /**
     * 调用支付宝支付接口
     * @param orderInfo 支付串
     * @param listener 回调方法
     */
    fun pay(activity: Activity, orderInfo: String, listener: AliPayResultListener? = null) {
        mPayResultListener = listener
        // payV2 blocks until Alipay returns, so it runs off the calling thread, and the Handler
        // delivers the result on its own looper.
        val runnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)//异步返回支付结果，支付结果以异步通知为准
            val msg = Message()
            msg.what = 1
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        Thread(runnable).start()
    }

    interface AliPayResultListener {
        fun paySuccess()
        fun payError(errorMessage: String)
    }

    companion object {
        @get:JvmName("shared")
        val instance: AlipayUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AlipayUtil() }
        /** The same instance, in the accessor form the callers write. */
        fun getInstance() = instance
    }
}
