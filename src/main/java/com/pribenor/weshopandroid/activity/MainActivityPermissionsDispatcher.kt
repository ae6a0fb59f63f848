/*
 * Gates MainActivity's showLocation behind the fine and coarse location permissions.
 * showLocationWithPermissionCheck runs it at once when both are held and otherwise requests them
 * under code 2. The activity must forward the result to onRequestPermissionsResult, which calls
 * showLocation only when every result is granted and does nothing on denial.
 */
@file:JvmName("MainActivityPermissionsDispatcher")

package com.pribenor.weshopandroid.activity

import android.support.v4.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_SHOWLOCATION = 2

private val PERMISSION_SHOWLOCATION = arrayOf("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")

fun MainActivity.showLocationWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SHOWLOCATION)) {
        showLocation()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_SHOWLOCATION, REQUEST_SHOWLOCATION)
    }
}

fun MainActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SHOWLOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                showLocation()
            }
            return
        }
    }
}
