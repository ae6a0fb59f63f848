// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso). Weibo sign-in is not
// rebuilt: each sign-in answers its listener that Weibo is not there.
package com.sina.weibo.sdk.auth.sso

import android.app.Activity
import android.content.Intent
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage

class SsoHandler(activity: Activity?) {

    fun authorizeWeb(listener: WbAuthListener) {
        listener.onFailure(WbConnectErrorMessage("-1", "未安装微博客户端"))
    }

    /** Hands a Weibo screen's result to the listener: no Weibo screen runs here, so none comes. */
    fun authorizeCallBack(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
