package com.prirovia.common.utils

import android.os.Build
import java.util.Locale

/**
 *    desc   : 系统信息
 */

object SystemInfoUtil {
    /**
     * 获取设置中的语言
     */
    fun getSystemLanguage(): String = Locale.getDefault().language

    /**
     * 获取可用语言列表
     */
    fun getSystemLanguageList(): Array<Locale> = Locale.getAvailableLocales()

    /**
     * 获取系统版本
     */
    fun getSystemVersion(): String = Build.VERSION.RELEASE

    /**
     * 获取系统型号
     */
    fun getSystemModel(): String = Build.MODEL

    /**
     * 获取手机品牌
     */
    fun getDeviceBrand(): String = Build.BRAND
}
