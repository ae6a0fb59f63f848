/*
 * Gates showCamera(requestCode) on the CAMERA permission, the same way as the account-info
 * dispatcher. A pending request holds the one argument until the permission result arrives.
 */
@file:JvmName("ModifyBankCardFragmentPermissionsDispatcher")

package com.pribenor.weshopandroid.user.profile.fragment.accountinfo

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

/**
 * Results with any other code fall to the empty else branch and are ignored.
 */
private const val REQUEST_SHOWCAMERA = 1

private val PERMISSION_SHOWCAMERA = arrayOf("android.permission.CAMERA")

private var PENDING_SHOWCAMERA: GrantableRequest? = null

 fun ModifyBankCardFragment.showCameraWithPermissionCheck( requestCode: Int) {
    if (PermissionUtils.hasSelfPermissions(this.activity, *PERMISSION_SHOWCAMERA)) {
        showCamera(requestCode)
    } else {
        PENDING_SHOWCAMERA = ModifyBankCardFragmentShowCameraPermissionRequest(this,  requestCode)
        requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }
}

 fun ModifyBankCardFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) = when (requestCode) {
    REQUEST_SHOWCAMERA -> {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            PENDING_SHOWCAMERA?.grant()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA)) {
            cameraNeverAskAgain()
        }
        // Cleared after every camera result, granted or not, so a stale request is never replayed.
        PENDING_SHOWCAMERA = null
    }
    else -> {
    }
}

private class ModifyBankCardFragmentShowCameraPermissionRequest(target: ModifyBankCardFragment,  private val requestCode: Int) : GrantableRequest {

    private val weakTarget: WeakReference<ModifyBankCardFragment> = WeakReference(target)

    /**
     * Sends the same system request again, so its result comes back through
     * onRequestPermissionsResult.
     */
    override fun proceed() {
        weakTarget.get()?.requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }

    override fun cancel() {
    }

    override fun grant() {
        weakTarget.get()?.showCamera( requestCode)
    }
}
