/*
 * Gates showCamera behind the CAMERA runtime permission. It calls showCamera at once if the
 * permission is held, or else requests it with code 3. On that code, the result handler opens the
 * camera if access is granted. If it is denied with no rationale to show, it calls
 * cameraNeverAskAgain.
 */
@file:JvmName("ShareShopActivityPermissionsDispatcher")

package com.pribenor.weshopandroid.activity.shop

import android.support.v4.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private val REQUEST_SHOWCAMERA: Int = 3
private val PERMISSION_SHOWCAMERA: Array<String> = arrayOf("android.permission.CAMERA")

fun ShareShopActivity.showCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWCAMERA)) {
        this.showCamera()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }
}

fun ShareShopActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWCAMERA -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            this.showCamera()
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA)) {
                this.cameraNeverAskAgain()
            }
        }
    }
}
