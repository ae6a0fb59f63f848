package com.pribenor.weshopandroid.im.push

import com.coloros.mcssdk.callback.PushCallback
import com.coloros.mcssdk.mode.SubscribeResult

open class OPPOPushCallback : PushCallback {
    override fun onGetPushStatus(p0: Int, p1: Int) {
        TODO("not implemented")
    }

    override fun onSetPushTime(p0: Int, p1: String?) {
        TODO("not implemented")
    }

    override fun onGetNotificationStatus(p0: Int, p1: Int) {
        TODO("not implemented")
    }

    override fun onSetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
        TODO("not implemented")
    }

    override fun onUnsetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
        TODO("not implemented")
    }

    override fun onUnsetUserAccounts(p0: Int, p1: MutableList<SubscribeResult>?) {
        TODO("not implemented")
    }

    override fun onGetAliases(p0: Int, p1: MutableList<SubscribeResult>?) {
        TODO("not implemented")
    }

    override fun onUnsetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
        TODO("not implemented")
    }

    override fun onRegister(p0: Int, p1: String?) {
        TODO("not implemented")
    }

    override fun onSetUserAccounts(p0: Int, p1: MutableList<SubscribeResult>?) {
        TODO("not implemented")
    }

    override fun onSetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
        TODO("not implemented")
    }

    override fun onGetUserAccounts(p0: Int, p1: MutableList<SubscribeResult>?) {
        TODO("not implemented")
    }

    override fun onGetTags(p0: Int, p1: MutableList<SubscribeResult>?) {
        TODO("not implemented")
    }

    override fun onUnRegister(p0: Int) {
        TODO("not implemented")
    }

}
