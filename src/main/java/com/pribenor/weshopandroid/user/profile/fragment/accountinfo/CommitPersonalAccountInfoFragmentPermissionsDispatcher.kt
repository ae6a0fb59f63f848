/*
 * Runs the fragment's showCamera only once the CAMERA runtime permission is held. The check call
 * runs it at once if the permission is already granted. Otherwise it stores the arguments in a
 * pending request and asks the system. The fragment must pass its permission results to the result
 * handler, which then replays or drops the stored call.
 */
@file:JvmName("CommitPersonalAccountInfoFragmentPermissionsDispatcher")

package com.pribenor.weshopandroid.user.profile.fragment.accountinfo

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

private const val REQUEST_SHOWCAMERA = 0

private val PERMISSION_SHOWCAMERA = arrayOf("android.permission.CAMERA")

/**
 * Top-level, so one slot is shared by every instance of this fragment; a second request before the
 * result arrives overwrites the first one's arguments.
 */
private var PENDING_SHOWCAMERA: GrantableRequest? = null

 fun CommitPersonalAccountInfoFragment.showCameraWithPermissionCheck(cameraType: Int, requestCode: Int) {
    if (PermissionUtils.hasSelfPermissions(this.activity, *PERMISSION_SHOWCAMERA)) {
        showCamera(cameraType, requestCode)
    } else {
        PENDING_SHOWCAMERA = CommitPersonalAccountInfoFragmentShowCameraPermissionRequest(this, cameraType, requestCode)
        requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }
}

 fun CommitPersonalAccountInfoFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) = when (requestCode) {
    REQUEST_SHOWCAMERA -> {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            PENDING_SHOWCAMERA?.grant()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_SHOWCAMERA)) {
            cameraNeverAskAgain()
        }
        PENDING_SHOWCAMERA = null
    }
    else -> {
    }
}

private class CommitPersonalAccountInfoFragmentShowCameraPermissionRequest(target: CommitPersonalAccountInfoFragment, private val cameraType: Int, private val requestCode: Int) : GrantableRequest {

    /**
     * Held weakly so a pending request does not keep the fragment alive; grant and proceed do
     * nothing once it has been collected.
     */
    private val weakTarget: WeakReference<CommitPersonalAccountInfoFragment> = WeakReference(target)

    override fun proceed() {
        weakTarget.get()?.requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA)
    }

    override fun cancel() {
    }

    override fun grant() {
        weakTarget.get()?.showCamera(cameraType, requestCode)
    }
}
