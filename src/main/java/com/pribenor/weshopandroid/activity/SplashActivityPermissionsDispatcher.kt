/*
 * Gates SplashActivity's storage feature and location feature behind runtime permission requests,
 * using codes 6 and 5. Each check function runs its feature at once when all of its permissions
 * are held and otherwise requests them. The activity must forward the outcome to
 * onRequestPermissionsResult. There a full grant runs the feature; a denial goes to the
 * never-ask-again handler when no rationale would be shown, and to the plain denied handler
 * otherwise.
 */
@file:JvmName("SplashActivityPermissionsDispatcher")

package com.pribenor.weshopandroid.activity

import android.support.v4.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_SHOWLOCATION = 5

/**
 * This code must differ from REQUEST_SHOWLOCATION, because onRequestPermissionsResult tells the
 * two requests apart only by code.
 */
private var REQUEST_SHOWSTORAGEANDCAMERA = 6

private val PERMISSION_SHOWLOCATION = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")

/**
 * The array holds a single permission, so that permission alone decides the storage-and-camera
 * grant.
 */
private val PERMISSION_SHOWSTORAGEANDCAMERA = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

fun SplashActivity.showStorageAndCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWSTORAGEANDCAMERA)) {
        showStorageAndCamera()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWSTORAGEANDCAMERA, REQUEST_SHOWSTORAGEANDCAMERA)
    }
}

fun SplashActivity.showLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWLOCATION)) {
        showLocation()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWLOCATION, REQUEST_SHOWLOCATION)
    }
}

fun SplashActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWSTORAGEANDCAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showStorageAndCamera()
            } else {
                // After a denial, a false rationale result means the system will no longer prompt
                // for the permission, so the never-ask-again handler is chosen.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWSTORAGEANDCAMERA)) {
                    onStorageAndCameraNeverAskAgain()
                } else {
                    onStorageAndCameraDenied()
                }
            }
            return
        }
        REQUEST_SHOWLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showLocation()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWLOCATION)) {
                    onLocationNeverAskAgain()
                } else {
                    onLocationDenied()
                }
            }
            return
        }
    }
}
