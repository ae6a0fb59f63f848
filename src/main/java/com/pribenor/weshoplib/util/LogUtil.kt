/*
 * Writes error and info messages to the Android log under one fixed tag as "title-->content", only
 * when BuildConfig.isDebug is true.
 */
package com.pribenor.weshoplib.util

import android.util.Log

import com.pribenor.weshoplib.BuildConfig

object LogUtil {

    private const val TAG = "===Log==="

    /**
     * Read once when the object initialises; nothing here reassigns it.
     */
    private var LOG_TO_CONSOLE = BuildConfig.isDebug

    fun e(title: String, content: String) {
        logPrint(Log.ERROR, title, content)
    }

    fun i(title: String, content: String) {
        logPrint(Log.INFO, title, content)
    }

    private fun logPrint(level: Int, title: String, content: String) {
        if (LOG_TO_CONSOLE) {
            Log.println(level, TAG, "$title-->$content")
        }
    }
}
