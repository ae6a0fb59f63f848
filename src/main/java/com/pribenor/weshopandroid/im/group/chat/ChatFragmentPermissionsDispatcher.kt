/*
 * Gates audio recording in ChatFragment behind the RECORD_AUDIO runtime permission.
 * requestMediaWithPermissionCheck runs requestMedia at once when the permission is already held,
 * and otherwise asks the system. The fragment must forward its permission result to
 * onRequestPermissionsResult so the answer reaches requestMedia, onMediaDenied or
 * onMediaNeverAskAgain.
 */
package com.pribenor.weshopandroid.im.group.chat

import android.content.Context
import android.support.v4.app.Fragment
import permissions.dispatcher.PermissionUtils

/**
 * The request code ties the system's answer back to this request; results with any other code are
 * ignored below.
 */
private val REQUEST_REQUESTMEDIA = 0

private val PERMISSION_REQUESTMEDIA = arrayOf("android.permission.RECORD_AUDIO")

fun ChatFragment.requestMediaWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this.activity, *PERMISSION_REQUESTMEDIA)) {
        requestMedia()
    } else {
        requestPermissions(PERMISSION_REQUESTMEDIA, REQUEST_REQUESTMEDIA)
    }
}

fun ChatFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_REQUESTMEDIA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestMedia()
            } else {
                // If the rationale should not be shown after a denial, Android reports that "never
                // ask again" was chosen; otherwise the denial was a plain one.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTMEDIA)) {
                    onMediaNeverAskAgain()
                } else {
                    onMediaDenied()
                }
            }
        }
    }
}
