/*
 * Forwards IM user-status callbacks to java.util.Observable observers once init registers this
 * object on a TIMUserConfig. An expired signature sends Msg(1), and a forced logout sends Msg(2).
 */
package com.pribenor.weshopandroid.im

import com.pribenor.weshoplib.util.LogUtil
import com.pribenor.weshoplib.util.Msg
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.TIMUserStatusListener

import java.util.Observable

object IMUserStatusNotifier : Observable(), TIMUserStatusListener {
    var TYPE_USER_SIGN_EXPIRED = 1 //签名过期
        private set
    var TYEP_FORCE_OFFLINE = 2 //强制下线
        private set

    fun init(userConfig: TIMUserConfig) {
        userConfig.setUserStatusListener(this)
    }

    override fun onUserSigExpired() {
        LogUtil.e("sigWxpired", "TIM 签名过期")

        // Observable only notifies after setChanged, so dropping this call would silence
        // observers.
        setChanged()
        notifyObservers(Msg(TYPE_USER_SIGN_EXPIRED))
    }


    override fun onForceOffline() {
        LogUtil.e("forceOffline", "TIM被强制下线")

        setChanged()
        notifyObservers(Msg(TYEP_FORCE_OFFLINE))
    }
}
