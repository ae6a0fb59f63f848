// Stand-in for PhotoPicker's picker screens (me.iwf.photopicker): a screen without a view of its own
// that starts the system gallery or camera, copies the picked photos to files (cropping them when
// asked) and returns their paths to its caller. The camera writes through a FileProvider of the
// authority "<package>.photopicker" (paths in res/xml/photopicker_paths.xml).
package me.iwf.photopicker

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import java.io.File
import java.io.FileOutputStream

class PhotoPickerActivity : Activity() {

    private var cameraFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraFile = savedInstanceState?.getString(STATE_CAMERA_FILE)?.let { File(it) }
        if (savedInstanceState != null) return
        val gallery = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9) > 1)
        val pick = when {
            intent.getBooleanExtra(PhotoPicker.EXTRA_OPEN_CAMERA, false) -> cameraIntent()
            intent.getBooleanExtra(PhotoPicker.EXTRA_SHOW_CAMERA, true) ->
                Intent.createChooser(gallery, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent()))
            else -> gallery
        }
        try {
            startActivityForResult(pick, REQUEST_PICK)
        } catch (e: ActivityNotFoundException) {
            finish()
        }
    }

    /** The camera, writing its photo to a new file that only this app and the camera can reach. */
    private fun cameraIntent(): Intent {
        val file = newFile()
        cameraFile = file
        val uri = FileProvider.getUriForFile(this, "$packageName.photopicker", file)
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
        for (camera in packageManager.queryIntentActivities(capture, PackageManager.MATCH_DEFAULT_ONLY)) {
            grantUriPermission(camera.activityInfo.packageName, uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        return capture
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraFile?.let { outState.putString(STATE_CAMERA_FILE, it.path) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK || resultCode != RESULT_OK) {
            finish()
            return
        }
        // copying and cropping read whole photos: off the main thread
        Thread {
            val result = result(data)
            runOnUiThread {
                if (result != null) setResult(RESULT_OK, result)
                finish()
            }
        }.start()
    }

    /** The caller's answer: the camera's photo, or else the gallery's; null when there is none. */
    private fun result(data: Intent?): Intent? {
        val crop = intent.getBooleanExtra(PhotoPicker.EXTRA_CROP, false)
        val result = Intent()
        val path = cameraFile?.takeIf { it.length() > 0 }?.path ?: run {
            val uris = data?.clipData?.let { clip -> (0 until clip.itemCount).map { clip.getItemAt(it).uri } }
                ?: listOfNotNull(data?.data)
            val max = intent.getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9)
            val paths = ArrayList(uris.take(max).mapNotNull { copy(it) })
            if (paths.isEmpty()) return null
            result.putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths)
            if (!crop) return result
            paths[0]
        }
        return result.putExtra(PhotoPicker.KEY_CAMERA_PATH, if (crop) cropped(path) else path)
    }

    private fun copy(uri: Uri): String? {
        val input = try {
            contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            null
        } ?: return null
        val file = newFile()
        input.use { FileOutputStream(file).use { out -> input.copyTo(out) } }
        return file.path
    }

    /** The middle of the photo at [path] in the ratio CROP_X : CROP_Y, at most 2048 pixels a side. */
    private fun cropped(path: String): String {
        val x = intent.getIntExtra(PhotoPicker.EXTRA_CROP_X, 1)
        val y = intent.getIntExtra(PhotoPicker.EXTRA_CROP_Y, 1)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val photo = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return path
        val width = minOf(photo.width, photo.height * x / y)
        val height = width * y / x
        val cropped = Bitmap.createBitmap(photo, (photo.width - width) / 2, (photo.height - height) / 2, width, height)
        val file = newFile()
        FileOutputStream(file).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }

    private fun newFile(): File {
        val dir = File(cacheDir, "photopicker").apply { mkdirs() }
        return File.createTempFile("photo", ".jpg", dir)
    }

    private companion object {
        const val REQUEST_PICK = 1
        const val STATE_CAMERA_FILE = "cameraFile"
        const val MAX_SIDE = 2048
    }
}
