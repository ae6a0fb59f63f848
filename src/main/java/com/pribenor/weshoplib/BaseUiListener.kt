package com.pribenor.weshoplib

import com.pribenor.weshoplib.ext.toast
import com.pribenor.weshoplib.util.LogUtil
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

/**
 * Hears how a QQ sign-in or share ended: a JSON answer goes to [doComplete], an error or a cancel
 * is shown as a toast.
 */
open class BaseUiListener : IUiListener {

    override fun onComplete(response: Any?) {
        if (response is JSONObject && response.length() > 0) {
            doComplete(response)
        } else {
            toast("QQ返回为空")
        }
    }

    /** The QQ answer (sign-in: openid, access_token ...). */
    open fun doComplete(values: JSONObject) {
        LogUtil.i("QQ", values.toString())
    }

    override fun onError(error: UiError?) {
        toast(error?.errorMessage ?: "QQ出错了")
    }

    override fun onCancel() {
        toast("已取消")
    }
}
