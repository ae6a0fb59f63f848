/*
 * Gates the activity's camera action behind the CAMERA runtime permission. The check function
 * either calls showCamera at once or starts a request with code 4. The activity must pass the
 * result back to onRequestPermissionsResult.
 */
@file:JvmName("ShopSettingActivityPermissionsDispatcher")

package com.pribenor.weshopandroid.activity.shop

import android.support.v4.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private val REQUEST_SHOWCAMERA = 4

private val PERMISSION_SHOWCAMERA = arrayOf("android.permission.CAMERA")

fun ShopSettingActivity.showCameraWithPermissionCheck() {
	if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWCAMERA)) {
		this.showCamera()
	} else {
		ActivityCompat.requestPermissions(this, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
	}
}

fun ShopSettingActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
	when (requestCode) {
		// Calls showCamera only if all grant results are granted. A denial with no rationale to
		// show goes to cameraNeverAskAgain, and any other denial does nothing.
		REQUEST_SHOWCAMERA -> if (PermissionUtils.verifyPermissions(*grantResults)) {
			this.showCamera()
		} else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA)) {
			this.cameraNeverAskAgain()
		}
	}
}
