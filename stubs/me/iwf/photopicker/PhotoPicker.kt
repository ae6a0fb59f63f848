// Stand-in for PhotoPicker (me.iwf.photopicker, a fork's API). Instead of the library's own album,
// camera and crop screens, PhotoPickerActivity starts the system gallery or camera and hands the
// picked photos back as file paths: under KEY_SELECTED_PHOTOS for a gallery pick, under
// KEY_CAMERA_PATH for a photo taken or cropped.
package me.iwf.photopicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment

object PhotoPicker {
    /** The paths (ArrayList<String>) of the photos picked in the gallery. */
    const val KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS"

    /** The path of the photo taken with the camera, or of the cropped photo (the key is spelled so). */
    const val KEY_CAMERA_PATH = "CAMEAR_PATH"

    internal const val EXTRA_MAX_COUNT = "MAX_COUNT"
    internal const val EXTRA_SHOW_CAMERA = "SHOW_CAMERA"
    internal const val EXTRA_OPEN_CAMERA = "OPEN_CAMERA"
    internal const val EXTRA_CROP = "CROP"
    internal const val EXTRA_CROP_X = "CROP_X"
    internal const val EXTRA_CROP_Y = "CROP_Y"

    @JvmStatic
    fun builder() = PhotoPickerBuilder()

    class PhotoPickerBuilder {
        private val options = Intent()

        /** How many photos may be picked in the gallery (9 unless set). */
        fun setPhotoCount(count: Int) = apply { options.putExtra(EXTRA_MAX_COUNT, count) }

        /**
         * Whether the library's album let the user look at a photo full size before picking it; the
         * system gallery has its own way, so nothing is passed on.
         */
        fun setPreviewEnabled(enabled: Boolean) = this

        /** Whether the camera is offered next to the gallery (it is unless set). */
        fun setShowCamera(show: Boolean) = apply { options.putExtra(EXTRA_SHOW_CAMERA, show) }

        /** Whether the camera starts at once, without the gallery. */
        fun setOpenCamera(open: Boolean) = apply { options.putExtra(EXTRA_OPEN_CAMERA, open) }

        /** Whether the photo is cropped (to the middle, in the ratio of [setCropXY]). */
        fun setCrop(crop: Boolean) = apply { options.putExtra(EXTRA_CROP, crop) }

        fun setCropXY(x: Int, y: Int) = apply {
            options.putExtra(EXTRA_CROP_X, x)
            options.putExtra(EXTRA_CROP_Y, y)
        }

        /** The colours of the library's crop screen; the crop here has no screen to colour. */
        fun setCropColors(toolbarColor: Int, statusBarColor: Int) = this

        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(intent(activity), requestCode)
        }

        fun start(context: Context, fragment: Fragment, requestCode: Int) {
            fragment.startActivityForResult(intent(context), requestCode)
        }

        private fun intent(context: Context) = Intent(options).setClass(context, PhotoPickerActivity::class.java)
    }
}
