package com.pribenor.weshopandroid.utils

import android.content.Context
import android.os.Build
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's handler of uncaught exceptions: writes each crash, with the app version and the device,
 * to crash/crash-<time>.txt in the app's files dir, then hands it on to the handler set before.
 */
class CrashCollectHandler private constructor() : Thread.UncaughtExceptionHandler {
    private var context: Context? = null
    private var previous: Thread.UncaughtExceptionHandler? = null

    /** Becomes the default handler (once), keeping the one in place to hand crashes on to. */
    fun setCustomCrashInfo(context: Context) {
        this.context = context.applicationContext
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current !== this) {
            previous = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(thread: Thread, e: Throwable) {
        try {
            save(thread, e)
        } finally {
            previous?.uncaughtException(thread, e)
        }
    }

    private fun save(thread: Thread, e: Throwable) {
        val context = context ?: return
        val time = SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(Date())
        val text = StringWriter()
        PrintWriter(text).use {
            it.println("time: $time")
            it.println("app: ${context.packageName} ${context.packageManager.getPackageInfo(context.packageName, 0).versionName}")
            it.println("device: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
            it.println("thread: ${thread.name}")
            e.printStackTrace(it)
        }
        val dir = File(context.filesDir, "crash")
        dir.mkdirs()
        File(dir, "crash-$time.txt").writeText(text.toString())
    }

    companion object {
        private val instance = CrashCollectHandler()

        fun getInstance() = instance
    }
}
