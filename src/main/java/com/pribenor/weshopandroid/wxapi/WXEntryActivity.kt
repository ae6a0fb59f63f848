/*
 * Bridges this app and WeChat: it sets up the SDK handle, starts a WeChat login when asked, and
 * receives WeChat's callbacks through the IWXAPIEventHandler methods. onCreate must assign api
 * before onNewIntent or onResp can use it. Login responses become this activity's result, with the
 * auth code in the "code" extra. Share responses only show a toast and may notify
 * ShareSuccessNotifier.
 */
package com.pribenor.weshopandroid.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import com.pribenor.weshoplib.R
import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.share.ShareSuccessNotifier
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlin.properties.Delegates

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Delegates.notNull throws if api is read before onCreate assigns it.
     */
    private var api: IWXAPI by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_wx_entry)

        api = WXAPIFactory.createWXAPI(this, APP_ID, false)
        api.registerApp(APP_ID)
        // The launching intent goes to the SDK so that a response carried by it reaches onReq or
        // onResp.
        api.handleIntent(intent, this)

        if (!api.isWXAppInstalled) {
            setResult(WX_NO_INSTALLED)
            finish()
        } else {
            // A missing OPTYPE extra reads as 0, so only an explicit OPTYPE_LOGIN starts login;
            // other launches just wait for callbacks.
            if (intent.getIntExtra("OPTYPE", 0) == OPTYPE_LOGIN) {
                loginWx()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        LogUtil.e("WxEntryActivity", "onStop()")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the newest intent when a running instance is
        // reused.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    private fun loginWx() {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state value is fixed and nothing in onResp checks it.
        req.state = "none"
        api.sendReq(req)
    }

    override fun onReq(baseReq: BaseReq) {
        Log.e("WXEntryActivity", "baseReq.type=" + baseReq.type)
    }

    override fun onResp(baseResp: BaseResp) {
        // Type 1 is an auth response: errCode 0 returns RESULT_OK with the code, and any other
        // errCode returns RESULT_CANCELED.
        if (baseResp.type == 1) {
            val resp = baseResp as SendAuth.Resp
            val errorCode = resp.errCode
            when (errorCode) {
                0 -> {
                    val intent = Intent()
                    intent.putExtra("code", resp.code)
                    setResult(Activity.RESULT_OK, intent)
                }
                else -> setResult(Activity.RESULT_CANCELED)
            }
        } else if (baseResp.type == 2) {
            // Share responses never call setResult, so the caller gets the Activity default,
            // RESULT_CANCELED.
            val resp = baseResp as SendMessageToWX.Resp
            when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    val toast = Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT)
                    toast.show()
                    postShareSuccess(resp.transaction)
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    val toast = Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT)
                    toast.show()
                }
                else -> {
                    val toast = Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        } else {
            // Any other response type reports RESULT_OK with no data.
            setResult(Activity.RESULT_OK)
        }
        // Every response, whatever its type, closes the activity.
        finish()
    }

    private fun postShareSuccess(transaction:String) {
        // Only these two transaction tags are forwarded; any other successful share only shows the
        // toast.
        if (transaction == "invite_friend" || transaction == "share_product") {
            ShareSuccessNotifier.postMessage(transaction)
        }
    }

    companion object {

        private const val APP_ID = "YOUR_WX_APP_ID"
        private const val MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID"
        val WX_NO_INSTALLED = 100

        val OPTYPE_LOGIN = 1                      //登录
        val OPTYPE_SHARE = 2                      //分享
        val OPTYPE_SHARE_MINI_PROGRAM = 3         //分享小程序
        val OPTYPE_SHARE_IMAGE = 4                //分享图片
    }
}
