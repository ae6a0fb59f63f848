// Stand-in for the Weibo SDK's LogUtil (com.sina.weibo.sdk.utils): writes to the Android log.
package com.sina.weibo.sdk.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
