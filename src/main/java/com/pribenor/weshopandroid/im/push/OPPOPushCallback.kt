/*
 * Receives result callbacks from OPPO's push SDK, and only onRegister acts on one: it stores the
 * registration id in ThirdPushTokenMgr, then asks the manager to upload it to Tencent IM with the
 * application context from Tool. The store must come first because the upload reads the token back
 * from the manager. Every other callback just writes its result code to the log.
 */
package com.pribenor.weshopandroid.im.push

import com.coloros.mcssdk.callback.PushCallback
import com.coloros.mcssdk.mode.SubscribeResult
import com.pribenor.weshoplib.Tool
import com.pribenor.weshoplib.util.LogUtil

/**
 * Hears OPPO push's answers: a registration hands its id on to IM as the push token; the other
 * answers are only logged.
 */
open class OPPOPushCallback : PushCallback {
    /**
     * Shared log tag for every callback in this class.
     */
    private val TAG = "OPPOPushCallback"

    override fun onGetPushStatus(p0: Int, p1: Int) {
        LogUtil.i(TAG, "onGetPushStatus $p0 $p1")
    }

    override fun onSetPushTime(p0: Int, p1: String?) {
        LogUtil.i(TAG, "onSetPushTime $p0 $p1")
    }

    override fun onGetNotificationStatus(p0: Int, p1: Int) {
        LogUtil.i(TAG, "onGetNotificationStatus $p0 $p1")
    }

    override fun onSetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
        // Only the result code is logged; the SubscribeResult list is dropped here and in the
        // other list callbacks.
        LogUtil.i(TAG, "onSetAliases $p0")
    }

    override fun onUnsetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
        LogUtil.i(TAG, "onUnsetAliases $p0")
    }

    override fun onUnsetUserAccounts(p0: Int, p1: MutableList<SubscribeResult>?) {
        LogUtil.i(TAG, "onUnsetUserAccounts $p0")
    }

    override fun onGetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
        LogUtil.i(TAG, "onGetAliases $p0")
    }

    override fun onUnsetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
        LogUtil.i(TAG, "onUnsetTags $p0")
    }

    override fun onRegister(p0: Int, p1: String?) {
        // Logged before the code check, so failed registrations also appear in the log.
        LogUtil.i(TAG, "onRegister $p0 $p1")
        // code 0 is a registration that succeeded; its id is the push token
        if (p0 == 0) {
            ThirdPushTokenMgr.setThirdPushToken(p1)
            ThirdPushTokenMgr.setPushTokenToTIM(Tool.context)
        }
    }

    override fun onSetUserAccounts(p0: Int, p1: MutableList<SubscribeResult>?) {
        LogUtil.i(TAG, "onSetUserAccounts $p0")
    }

    override fun onSetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
        LogUtil.i(TAG, "onSetTags $p0")
    }

    override fun onGetUserAccounts(p0: Int, p1: MutableList<SubscribeResult>?) {
        LogUtil.i(TAG, "onGetUserAccounts $p0")
    }

    override fun onGetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
        LogUtil.i(TAG, "onGetTags $p0")
    }

    override fun onUnRegister(p0: Int) {
        // Unregistering leaves the token stored in ThirdPushTokenMgr as it was.
        LogUtil.i(TAG, "onUnRegister $p0")
    }

}
