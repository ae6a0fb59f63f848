/*
 * Turns an incoming IM message into a notification request while the app is in the background.
 * pushNotify drops messages outside group and C2C conversations, the user's own messages,
 * invite-sign and sign-success custom messages, and messages for which MessageFactory returns
 * null. It then passes the sender nickname and message summary to the module_app notify route.
 * reset cancels the notification with the same pushId.
 */
package com.pribenor.weshopandroid.im

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context

import com.pribenor.weshopandroid.im.manager.MessageFactory
import com.pribenor.weshopandroid.im.model.InviteSignCustomMessage
import com.pribenor.weshopandroid.im.model.SignSuccessCustomMessage
import com.pribenor.weshoplib.Tool
import com.sina.weibo.sdk.utils.LogUtil
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMMessage
import com.quarafen.android.modularization.call

object IMPushUtil {
    /**
     * Never changes, so every request carries push_id 1 and reset cancels id 1.
     */
    private var pushId = 1

    @SuppressLint("WrongConstant")
    fun pushNotify(msg: TIMMessage?) {
        if (msg != null) {
            // While the app is in the foreground, nothing is sent at all.
            if (!Foreground.get().isForeground) {
                if (msg.conversation.type != TIMConversationType.Group && msg.conversation.type != TIMConversationType.C2C) return
                if (msg.isSelf) return
                if(MessageFactory.getMessage(msg) is InviteSignCustomMessage){
                    return
                }

                if(MessageFactory.getMessage(msg) is SignSuccessCustomMessage){
                    return
                }

                var senderStr = ""
                var contentStr = ""

                // A null result ends the method without a notification.
                val message = MessageFactory.getMessage(msg)
                if (message != null) {
                    senderStr = msg.senderProfile.nickName
                    contentStr = message.getSummary()
                } else {
                    return
                }

                //通知栏
                LogUtil.e("recv msg", contentStr)

                call(Tool.context, "module_app", "notify"){
                    bundle.putInt("push_id", pushId)
                    bundle.putString("sender_str", senderStr)
                    bundle.putString("content_str", contentStr)
                }
            }
        }
    }


    @SuppressLint("WrongConstant")
    fun reset() {
        val notificationManager = Tool.context.getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(pushId)
    }
}
