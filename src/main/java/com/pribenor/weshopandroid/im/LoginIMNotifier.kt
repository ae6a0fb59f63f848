/*
 * Logs in to the IM service with itself as the callback and announces the result to observers.
 * Success sends Msg(0), and failure sends Msg(1) carrying the callback's two arguments.
 */
package com.pribenor.weshopandroid.im

import com.pribenor.weshoplib.util.Msg
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager

import java.util.Observable

/**
 * 被观察者类
 */
object LoginIMNotifier : Observable(), TIMCallBack {
    val Login_Success = 0
    var Login_Error = 1
        private set

    fun login(userId: String, userSig: String) {
        TIMManager.getInstance().login(userId, userSig, this)
    }


    override fun onSuccess() {
        setChanged()
        notifyObservers(Msg(Login_Success))
    }


    override fun onError(p0: Int, p1: String?) {
        setChanged()
        notifyObservers(Msg(Login_Error, p0, 0, p1))
    }

}
