/*
 * Reads the installed version name and compares dotted version strings to pick an update level. A
 * lower first number means a forced update, a lower second or third number means an optional
 * update, and anything else, including input the parse rejects, means no update.
 * checkAPPVersionUpdate splits both strings, the array overload parses them, and the int overload
 * compares them field by field.
 */
package com.prirovia.common.utils

import android.content.Context

/**
 * app升级工具类
 */
object AppUpdateUtil {
    /**无更新**/
    val TYPE_NO_UPDATE = 0

    /**有更新**/
    val TYPE_UPDATE = 1

    /**必须更新**/
    val TYPE_FORCE_UPDATE = 2

    /**
     * 获取应用版本
     */
    fun getAppVersion(context: Context): String? {
        // Stays null if the package lookup throws, so callers must handle a null version.
        var appVersion: String? = null
        try {
            val packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
            appVersion = packInfo.versionName // 当前版本的版本号
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return appVersion
    }

    /**
     * 检查app版本升级
     * @param selfVersion 当前app版本号
     * @param releaseVersion 最新app版本号
     */
    fun checkAPPVersionUpdate(selfVersion: String, releaseVersion: String): Int {
        // Trailing empty parts are dropped, so "1.2.3." still gives three fields; release is
        // passed first to match the parameter order.
        return validateVersion(releaseVersion.trim().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray(), selfVersion.trim().split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
    }

    /**
     * 比较版本
     *
     * @param releaseVersion 配置文件中最新版本号
     * @param selfVersion 手机当前版本号
     */
    private fun validateVersion(releaseVersion: Array<String>?, selfVersion: Array<String>?): Int {
        try {
            if ((releaseVersion == null) || (releaseVersion.size < 3)) {
                return TYPE_NO_UPDATE
            }
            if ((selfVersion == null) || (selfVersion.size < 3)) {
                return TYPE_NO_UPDATE
            }

            val c = IntArray(3)
            val s = IntArray(3)

            for (i in selfVersion.indices) {
                c[i] = Integer.parseInt(selfVersion[i])
            }
            for (i in releaseVersion.indices) {
                s[i] = Integer.parseInt(releaseVersion[i])
            }
            return validateVersion(s, c)
        } catch (e: Exception) {
            // Non-numeric parts make parseInt throw, which ends here as no update.
            return TYPE_NO_UPDATE
        }

    }

    /**
     * Stops at the first differing field: self 1.4.9 against release 1.5.0 returns TYPE_UPDATE,
     * and self 2.0.0 against release 1.9.9 returns TYPE_NO_UPDATE.
     */
    private fun validateVersion(releaseVersion: IntArray, selfVersion: IntArray): Int {
        //大版本强制升级
        if (selfVersion[0] < releaseVersion[0]) {
            return TYPE_FORCE_UPDATE
        } else if (selfVersion[0] > releaseVersion[0]) {
            return TYPE_NO_UPDATE
        }

        //中版本提示升级
        if (selfVersion[1] < releaseVersion[1]) {
            return TYPE_UPDATE
        } else if (selfVersion[1] > releaseVersion[1]) {
            return TYPE_NO_UPDATE
        }

        //小版本提示升级
        if (selfVersion[2] < releaseVersion[2]) {
            return TYPE_UPDATE
        } else if (selfVersion[2] > releaseVersion[2]) {
            return TYPE_NO_UPDATE
        } else if (selfVersion[2] == releaseVersion[2]) {
            return TYPE_NO_UPDATE
        }
        return TYPE_NO_UPDATE
    }

}
