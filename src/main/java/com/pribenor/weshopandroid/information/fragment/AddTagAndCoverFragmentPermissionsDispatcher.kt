/*
 * Opens the fragment's camera only once CAMERA permission is held: the check either shows it at
 * once or asks for it, and the result handler, which the fragment must call with its permission
 * results, shows it when the request is granted.
 */
package com.pribenor.weshopandroid.information.fragment

import permissions.dispatcher.PermissionUtils

private val REQUEST_SHOWCAMERA = 0

private val PERMISSION_SHOWCAMERA = arrayOf("android.permission.CAMERA")

fun AddTagAndCoverFragment.showCameraWithPermissionCheck() {
        if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_SHOWCAMERA)) {
        showCamera()
    } else {
        requestPermissions(PERMISSION_SHOWCAMERA, (REQUEST_SHOWCAMERA))
    }
}

fun AddTagAndCoverFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        (REQUEST_SHOWCAMERA) -> {
            if (PermissionUtils.verifyPermissions(*grantResults)){
                showCamera()
            } else {
                // A denial with no rationale to show is treated as never-ask-again, while an
                // ordinary denial does nothing.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA)) {
                    cameraNeverAskAgain()
                }
            }
        }
    }
}
