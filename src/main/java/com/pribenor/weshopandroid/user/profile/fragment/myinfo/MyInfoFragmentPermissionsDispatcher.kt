/*
 * Routes opening the camera through the CAMERA runtime permission. showCameraWithPermissionCheck
 * opens it at once if the permission is held, otherwise it requests it with code 2. The fragment
 * must pass results to onRequestPermissionsResult, which opens the camera when the permission is
 * granted.
 */
package com.pribenor.weshopandroid.user.profile.fragment.myinfo

import android.Manifest

import permissions.dispatcher.PermissionUtils

private const val REQUEST_SHOWCAMERA = 2

private val PERMISSION_SHOWCAMERA = arrayOf(Manifest.permission.CAMERA)

fun MyInfoFragment.showCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_SHOWCAMERA)) {
        showCamera()
    } else {
        requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }
}

fun MyInfoFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWCAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showCamera()
            } else {
                // A denial with no rationale to show is treated as never-ask-again; any other
                // denial does nothing.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA)) {
                    cameraNeverAskAgain()
                }
            }
        }
    }
}
