/*
 * Clears the app's storage areas, and measures and formats directory sizes. The clean methods
 * funnel into the recursive deleteDir, which empties a directory depth first and then deletes the
 * directory itself, so each targeted folder is removed, not just emptied. cleanApplicationData
 * runs the cleaners in a fixed order, then any caller-supplied paths. getCacheSize sums
 * getFolderSize over the given files and formats the total once with getFormatSize.
 */
package com.prirovia.common.utils

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode

/**
 *    desc   :  缓存清理
 */

object CacheClearUtil {
    /**
     * 清除本应用内部缓存(/data/data/com.xxx.xxx/cache)
     */
    fun cleanInternalCache(context: Context) {
        deleteDir(context.cacheDir)
    }

    /**
     * 清除本应用所有数据库(/data/data/com.xxx.xxx/databases)
     */
    fun cleanDatabases(context: Context) {
        // Builds the path from the package name under /data/data instead of asking the context for
        // a directory.
        deleteDir(File("/data/data/" + context.packageName + "/databases"))
    }

    /**
     * 清除本应用SharedPreference(/data/data/com.xxx.xxx/shared_prefs)
     */
    fun cleanSharedPreference(context: Context) {
        deleteDir(File("/data/data/" + context.packageName + "/shared_prefs"))
    }

    /**
     * 按名字清除本应用数据库
     */
    fun cleanDatabaseByName(context: Context, dbName: String) {
        context.deleteDatabase(dbName)
    }

    /**
     * 清除/data/data/com.xxx.xxx/files下的内容
     */
    fun cleanFiles(context: Context) {
        deleteDir(context.filesDir)
    }

    /**
     * 清除外部cache下的内容(/mnt/sdcard/android/data/com.xxx.xxx/cache)
     */
    fun cleanExternalCache(context: Context) {
        // Skipped entirely unless external storage reports mounted.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteDir(context.externalCacheDir)
        }
    }

    /**
     * 清除自定义路径下的文件，使用需小心，请不要误删
     */
    fun cleanCustomCache(filePath: String) {
        deleteDir(File(filePath))
    }

    /**
     * 清除本应用所有的数据
     */
    fun cleanApplicationData(context: Context, vararg filepath: String) {
        cleanInternalCache(context)
        cleanExternalCache(context)
        cleanDatabases(context)
        cleanSharedPreference(context)
        cleanFiles(context)
        for (filePath in filepath) {
            cleanCustomCache(filePath)
        }
    }

    /**
     * Returns false and stops at the first child that fails to delete, leaving later siblings and
     * the parent in place; a plain file skips the loop and is deleted directly. The public
     * cleaners ignore this result.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory) {
            val children = dir.list()!!

            for (i in children) {
                val success = deleteDir(File(dir, i))
                if (!success) {
                    return false
                }
            }
        }
        return dir!!.delete()
    }

    /**
     * 获取目录文件大小
     *
     * @param file
     */
    @Throws(Exception::class)
    fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            // Recurses into subdirectories and adds plain file lengths; if listing throws, the
            // exception is printed and the sum gathered so far is returned.
            file.listFiles()!!.forEach { child ->
                size =
                    size + if (child.isDirectory) getFolderSize(child) else child.length()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 删除指定目录下文件及目录
     */
    fun deleteFolderFile(filePath: String, deleteThisPath: Boolean) {
        // Children are always deleted with deleteThisPath true, while the top path is removed only
        // when asked; a directory is deleted only if it ended up empty, so one undeleted child
        // keeps its parent.
        if (!TextUtils.isEmpty(filePath)) {
            try {
                val file = File(filePath)
                if (file.isDirectory) {// 处理目录
                    val files = file.listFiles()
                    for (file1 in files!!) {
                        deleteFolderFile(file1.getAbsolutePath(), true)
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory) {// 如果是文件，删除
                        file.delete()
                    } else {// 目录
                        if (file.listFiles()!!.size == 0) {// 目录下没有文件或者目录，删除
                            file.delete()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 格式化文件大小
     *
     * @param size
     */
    fun getFormatSize(size: Long): String {
        // Divides by 1024 per unit and returns at the first level where the next unit would be
        // under 1; e.g. 1023 gives "1023B", 2048 gives "2.00KB", and 3145728 gives "3.00MB".
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return size.toString() + "B"
        }

        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result1 = BigDecimal(kiloByte)
            return (result1.setScale(2, RoundingMode.HALF_UP)
                .toPlainString() + "KB")
        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte)
            return (result2.setScale(2, RoundingMode.HALF_UP)
                .toPlainString() + "MB")
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte)
            return (result3
                .setScale(2, RoundingMode.HALF_UP).toPlainString() + "GB")
        }
        // Anything of 1024 GB or more is shown in TB.
        val result4 = BigDecimal(teraBytes)
        return (result4.setScale(2, RoundingMode.HALF_UP)
            .toPlainString() + "TB")
    }

    @Throws(Exception::class)
    fun getCacheSize(vararg files: File): String {
        var size = 0L
        files.forEach {
            size += getFolderSize(it)
        }
        return getFormatSize(size)
    }
}
