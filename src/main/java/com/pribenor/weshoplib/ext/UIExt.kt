package com.pribenor.weshoplib.ext

import android.widget.Toast
import com.pribenor.weshoplib.BuildConfig
import com.pribenor.weshoplib.Tool

/**
 * 更新ui必须在主线程里面
 */
fun toast(msg: String = "") {
    // In non-debug builds, raw "errorInfo:" messages are replaced with generic text.
    if (!BuildConfig.isDebug && msg.startsWith("errorInfo:")) {
        toast("服务器开小差了")
        return
    }
    // The toast is posted, so it can be called from any thread.
    Tool.mHandler.post { Toast.makeText(Tool.context, msg, Toast.LENGTH_SHORT).show() }
}

/** Shows this text as a toast, from any thread. */
@JvmName("toastText")
fun String.toast() = toast(this)
