/*
 * Saves and loads one serialized object per file name in the app's private files directory with
 * Java object streams, and deletes that file. The lazily created instance holds no state, so calls
 * share data only through the files.
 */
package com.prirovia.common.utils

import android.content.Context
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.OutputStream

class SaveObjectUtil {
    /**
     * MODE_PRIVATE replaces any existing file; a non-Serializable object makes the write fail, and
     * the failure is only logged.
     */
    fun storeObject(context: Context, name: String, any: Any?) {
        var oos: ObjectOutputStream? = null
        try {
            val fos: OutputStream = context.openFileOutput(
                name, Context.MODE_PRIVATE
            )
            oos = ObjectOutputStream(fos)
            oos.writeObject(any)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            oos?.flush()
            oos?.close()
        }
    }

    fun getStoreObject(context: Context, name: String): Any? {
        var ois: ObjectInputStream? = null
        var fis: InputStream? = null
        // A missing file returns null, the same as a failed read.
        if (!File(context.filesDir, name).exists()) {
            return null
        }
        return try {
            fis = context.openFileInput(
                name
            )
            ois = ObjectInputStream(fis)
            ois.readObject()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        } finally {
            // Closing the object stream also closes the file stream beneath it.
            if (ois != null) ois.close() else fis?.close()
        }
    }
    //删除文件
    fun delete(context: Context,name:String){
        val file = File(context.filesDir, name)
        file.delete()
    }

    companion object {
        val instance :SaveObjectUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { SaveObjectUtil() }
    }

}
