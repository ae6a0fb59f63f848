/*
 * Broadcasts IM message events to observers. Each new message becomes a Msg of type 0 holding the
 * TIMMessage and then goes to IMPushUtil for a possible notification. A revoke becomes a Msg of
 * type 1 holding its locator. onNewMessage lets other code push any Msg through the same
 * observers.
 */
package com.pribenor.weshopandroid.im

import com.pribenor.weshoplib.util.Msg
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMMessageListener
import com.tencent.imsdk.TIMUserConfig
import com.tencent.imsdk.ext.message.TIMMessageLocator
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt

import java.util.Observable

object MessageNotifier : Observable(), TIMMessageListener, TIMMessageRevokedListener {
    val TYPE_NEW_MESSAGE = 0
    var TYPE_REVOKE_MESSAGE = 1
        private set

    /**
     * The revoke listener is set on the returned TIMUserConfigMsgExt wrapper, not on the object
     * passed in.
     */
    fun init(userConfig: TIMUserConfig): TIMUserConfig {

        TIMManager.getInstance().addMessageListener(this)
        val ext = TIMUserConfigMsgExt(userConfig)
        ext.setMessageRevokedListener(this)
        return ext

    }

    override fun onMessageRevoked(locator: TIMMessageLocator?) {
        setChanged()
        notifyObservers(Msg(TYPE_REVOKE_MESSAGE, 0, 0, locator))
    }


    override fun onNewMessages(msgs: MutableList<TIMMessage>?): Boolean {
        for (msg in msgs!!) {
            // setChanged runs for each message because notifyObservers clears the changed flag
            // every time.
            setChanged()
            notifyObservers(Msg(TYPE_NEW_MESSAGE, 0, 0, msg))
            IMPushUtil.pushNotify(msg)
        }
        return false
    }


    /**
     * 主动触发Observable!
     */
    fun onNewMessage(msg: Msg?) {
        setChanged()
        notifyObservers(msg)
    }

}
