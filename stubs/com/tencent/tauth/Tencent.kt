// Stand-in for the QQ SDK's Tencent (com.tencent.tauth). QQ sign-in and share are not rebuilt: there
// is never a session, and each sign-in or share answers its listener that QQ is not there.
package com.tencent.tauth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

class Tencent private constructor() {

    companion object {
        @JvmStatic
        fun createInstance(appId: String, context: Context?) = Tencent()

        /** Hands a QQ screen's result to [listener]; no QQ screen runs here, so none is handled. */
        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener?) = false
    }

    /** Whether a QQ sign-in is in force: never, here. */
    val isSessionValid = false

    fun login(fragment: Fragment?, scope: String, listener: IUiListener?) = notInstalled(listener)

    fun shareToQQ(activity: Activity?, params: Bundle, listener: IUiListener?) = notInstalled(listener)

    fun shareToQzone(activity: Activity?, params: Bundle, listener: IUiListener?) = notInstalled(listener)

    private fun notInstalled(listener: IUiListener?) {
        listener?.onError(UiError(-1, "未安装QQ客户端"))
    }
}
