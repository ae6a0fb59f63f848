package com.prirovia.common.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Sizes on screen: dp to pixels, the window's size, and the density that makes layouts drawn for
 * a 360 dp wide screen fill the width of any screen.
 */
object SizeUtil {
    private const val DESIGN_WIDTH_DP = 360f

    private var appDensity = 0f
    private var appScaledDensity = 0f

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    fun getWindowWidth(context: Context): Int = windowMetrics(context).widthPixels

    fun getWindowHeight(context: Context): Int = windowMetrics(context).heightPixels

    private fun windowMetrics(context: Context): DisplayMetrics {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        return metrics
    }

    /**
     * Sets the density of application and activity so that the screen is 360 dp wide. Text keeps
     * the user's font scale.
     */
    fun setCustomDensity(activity: Activity, application: Application) {
        val appMetrics = application.resources.displayMetrics
        if (appDensity == 0f) {
            appDensity = appMetrics.density
            appScaledDensity = appMetrics.scaledDensity
        }
        val targetDensity = appMetrics.widthPixels / DESIGN_WIDTH_DP
        val targetScaledDensity = targetDensity * (appScaledDensity / appDensity)
        val targetDpi = (160 * targetDensity).toInt()
        for (metrics in arrayOf(appMetrics, activity.resources.displayMetrics)) {
            metrics.density = targetDensity
            metrics.scaledDensity = targetScaledDensity
            metrics.densityDpi = targetDpi
        }
    }
}
