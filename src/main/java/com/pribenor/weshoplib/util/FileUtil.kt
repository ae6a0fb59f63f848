/*
 * Picks one cache directory when the object is first used: the external cache if external storage
 * is mounted, otherwise the internal files directory. All paths and temp files are built under it.
 * Temp files take the file-type name as prefix and are marked for deletion on JVM exit; saveBitmap
 * writes a JPEG into such a file.
 */
package com.pribenor.weshoplib.util

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log

import com.pribenor.weshoplib.Tool

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {

    enum class FileType {
        IMG, AUDIO, VIDEO, FILE
    }

    private var pathDiv: String = "/"
    private val cacheDir: File
    private val isExternalStorageWritable: Boolean
        get() {
            var isWritable: Boolean = false
            var state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED == state) {
                isWritable = true
            } else {
                Log.e("FileUtil", "ExternalStorage not mounted")
            }
            return isWritable
        }

    init {

        // Chosen once, so a later change in mount state is not seen by this object.
        cacheDir =
            if (!isExternalStorageWritable) {
                Tool.context.getFilesDir()
            } else {
                Tool.context.getExternalCacheDir()
            }
    }

    fun getCacheFilePath(fileName: String): String {
        return cacheDir!!.absolutePath + pathDiv + fileName
    }

    fun getTempFile(type: FileType): File? {
        var f: File?
        try {
            // A null suffix makes createTempFile use ".tmp"; an IOException yields null instead of
            // throwing.
            f = File.createTempFile(type.toString(), null, cacheDir)
            f!!.deleteOnExit()
        } catch (e: IOException) {
            f = null
        }

        return f
    }

    fun getTempFile(type: FileType, suffix: String): File? {
        var f: File?
        try {
            f = File.createTempFile(type.toString(), suffix, cacheDir)
            f!!.deleteOnExit()
        } catch (e: IOException) {
            f = null
        }

        return f
    }

    fun isCacheFileExist(fileName: String): Boolean {
        val f = File(getCacheFilePath(fileName))
        return f.exists()
    }

    fun saveBitmap(btimap: Bitmap): File? {
        val f = getTempFile(FileType.IMG, ".jpg") ?: return null
        try {
            val fos = FileOutputStream(f)
            BufferedOutputStream(fos).use { bos ->
                btimap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                bos.flush()
            }
            return f
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

}
