/*
 * Holds the latest third-party push token in one process-wide object and uploads it to Tencent IM
 * as an offline push token. Receivers call setThirdPushToken first and then setPushTokenToTIM. The
 * upload picks a fixed number by phone brand, wraps the token with it and hands it to TIMManager,
 * whose success callback marks the token as set.
 */
package com.pribenor.weshopandroid.im.push

import android.content.Context
import com.coloros.mcssdk.PushManager
import com.pribenor.weshoplib.util.LogUtil
import com.tencent.imsdk.IMFunc
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMOfflinePushToken

object ThirdPushTokenMgr {
    private var thirdPushToken: String? = null
    private var mIsLogin = false
    /**
     * Set to true in onSuccess below, so later calls are ignored until IM signs out
     * (setIsLogin(false) clears it and the next user's token is set again).
     */
    private var mIsTokenSet = false

    fun setIsLogin(isLogin: Boolean) {
        mIsLogin = isLogin
        if (!isLogin) mIsTokenSet = false
    }

    fun setThirdPushToken(token: String?) {
        thirdPushToken = token
    }

    fun getThirdPushToken(): String? {
        return thirdPushToken
    }

    fun setPushTokenToTIM(context: Context?) {
        if (mIsTokenSet) {
            LogUtil.i("ThirdPushTokenMgr", "setPushTokenToTIM mIsTokenSet true, ignore")
            return
        }
        val token = getThirdPushToken()
        // With no token nothing is sent and the flag stays false, so a later call can try again.
        if (token.isNullOrEmpty()) {
            LogUtil.i("ThirdPushTokenMgr", "setPushTokenToTIM third token is empty")
            mIsTokenSet = false
            return
        }
        var tk: TIMOfflinePushToken? = null
        // Each brand gets its own fixed number; for example, a Huawei phone sends 5936L with the
        // token.
        if (IMFunc.isBrandXiaoMi()) {
            tk = TIMOfflinePushToken(5935L, token)
        } else if (IMFunc.isBrandHuawei()) {
            tk = TIMOfflinePushToken(5936L, token)
        } else if (IMFunc.isBrandMeizu()) {
            // Meizu: no token is built, null is passed on
        } else {
            // Other brands upload only when OPPO's PushManager reports support; otherwise this
            // returns without calling IM.
            if (PushManager.isSupportPush(context)) {
                tk = TIMOfflinePushToken(5937L, token)
            } else {
                return
            }
        }
        // The answer arrives asynchronously: calls made before onSuccess still go through, and
        // onError leaves the flag false so the next call retries.
        TIMManager.getInstance().setOfflinePushToken(tk, object : TIMCallBack {
            override fun onError(code: Int, desc: String) {
                LogUtil.i("ThirdPushTokenMgr", "setOfflinePushToken err code = $code")
            }

            override fun onSuccess() {
                LogUtil.i("ThirdPushTokenMgr", "setOfflinePushToken success")
                mIsTokenSet = true
            }
        })
    }
}
