/*
 * Bridges the Weibo SDK's auth callbacks to two overridable hooks. On success it logs the token
 * and calls doComplete. On failure or user cancel it calls doCancel, then shows a toast.
 */
package com.pribenor.weshopandroid.login.fragment.listener

import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.util.LogUtil
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.auth.WbConnectErrorMessage

open class SelfWbAuthListener : WbAuthListener {
    override fun onSuccess(token: Oauth2AccessToken?) {
        LogUtil.e("token:", token!!.token)
        doComplete(token)
    }

    override fun onFailure(errorMessage: WbConnectErrorMessage?) {
        doCancel()
        toast(errorMessage!!.errorMessage)
    }

    override fun cancel() {
        doCancel()
        toast("取消微博授权")
    }

    protected open fun doCancel() {
    }

    protected open fun doComplete(token: Oauth2AccessToken?) {
    }
}
