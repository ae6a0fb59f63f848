/*
 * Adds camera permission handling to CreateCounterFragment. The camera opens at once when
 * permission is already held; otherwise a request is made whose result must be passed to
 * onRequestPermissionsResult.
 */
package com.pribenor.weshopandroid.fragment.shop.counter.createcounter

import android.support.v4.app.Fragment

import permissions.dispatcher.PermissionUtils

private const val REQUEST_SHOWCAMERA = 0

private val PERMISSION_SHOWCAMERA = arrayOf("android.permission.CAMERA")

/** Extension for [Fragment].  */
fun CreateCounterFragment.showCameraWithPermissionCheck() {
    val context = activity
    if (PermissionUtils.hasSelfPermissions(context, *PERMISSION_SHOWCAMERA)) {
        showCamera()
    } else {
        // The answer arrives later through the fragment's permission result callback, tagged with
        // REQUEST_SHOWCAMERA.
        requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }
}

/** Extension for [Fragment].  */
fun CreateCounterFragment.onRequestPermissionsResult(requestCode:Int, grantResults:IntArray) {
    if (requestCode != REQUEST_SHOWCAMERA) return
    when {
        PermissionUtils.verifyPermissions(*grantResults) -> showCamera()
        // A denial where no rationale should be shown is treated as "never ask again"; any other
        // denial does nothing.
        !PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA) -> cameraNeverAskAgain()
    }
}
