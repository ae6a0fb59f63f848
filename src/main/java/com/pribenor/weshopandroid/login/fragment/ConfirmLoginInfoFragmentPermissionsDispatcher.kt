/*
 * Gates showCamera behind the CAMERA runtime permission. It requests the permission when missing,
 * and completes the flow when the fragment forwards the request result here.
 */
@file:JvmName("ConfirmLoginInfoFragmentPermissionsDispatcher")

package com.pribenor.weshopandroid.login.fragment

import permissions.dispatcher.PermissionUtils

private const val REQUEST_SHOWCAMERA = 0

private val PERMISSION_SHOWCAMERA = arrayOf("android.permission.CAMERA")

fun ConfirmLoginInfoFragment.showCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *PERMISSION_SHOWCAMERA)) {
        showCamera()
    } else {

        requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }
}

fun ConfirmLoginInfoFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWCAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {

                showCamera()

            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA)) {
                // This is reached only on denial with no rationale due, so the system will not
                // prompt again; a plain denial does nothing.
                cameraNeverAskAgain()
            }
        }
    }
}
