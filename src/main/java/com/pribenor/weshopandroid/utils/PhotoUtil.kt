package com.pribenor.weshopandroid.utils

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore

object PhotoUtil {
    /** The request code of [openLocalImage]. */
    const val REQUEST_LOCAL_IMAGE = 0x10

    /**
     * Opens the gallery to pick one image; it comes back to the activity's onActivityResult as
     * RESULT_OK with the image's Uri as the data.
     */
    fun openLocalImage(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(intent, REQUEST_LOCAL_IMAGE)
    }
}
