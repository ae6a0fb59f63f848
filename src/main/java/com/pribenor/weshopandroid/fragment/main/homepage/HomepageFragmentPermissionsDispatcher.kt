/*
 * Gates opening the QR code screen on camera permission: the check function opens it at once when
 * granted, otherwise requests it under code 1, and the result handler later opens it, reports
 * never-ask-again, or reports denial.
 */
@file:JvmName("HomepageFragmentPermissionsDispatcher")

package com.pribenor.weshopandroid.fragment.main.homepage

import permissions.dispatcher.PermissionUtils

private const val REQUEST_OPENQRCODEACTIVITY = 1

private val PERMISSION_OPENQRCODEACTIVITY = arrayOf("android.permission.CAMERA")

fun HomepageFragment.openQrCodeActivityWithPermissionCheck() {
    if ((PermissionUtils.hasSelfPermissions(activity, *PERMISSION_OPENQRCODEACTIVITY))) {
        openQrCodeActivity()
    } else {
        requestPermissions(PERMISSION_OPENQRCODEACTIVITY, REQUEST_OPENQRCODEACTIVITY)
    }
}

fun HomepageFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_OPENQRCODEACTIVITY -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openQrCodeActivity()
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENQRCODEACTIVITY)) {
                cameraNeverAskAgain()
            } else {
                     openQrCodeDenied()
             }
        }
    }
}
