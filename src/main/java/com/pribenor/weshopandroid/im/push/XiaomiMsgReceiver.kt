/*
 * Handles Xiaomi push broadcasts for the app. A register result stores the registration id when it
 * succeeded and passes the current id to ThirdPushTokenMgr for upload to Tencent IM. A clicked
 * notification logs its topic or alias and opens MainActivity. The fields live in this receiver
 * instance, so values kept from earlier callbacks last only as long as that instance.
 */
package com.pribenor.weshopandroid.im.push

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.pribenor.weshoplib.util.LogUtil
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import java.text.SimpleDateFormat
import java.util.Date

class XiaomiMsgReceiver : PushMessageReceiver() {
    private var mRegId: String? = null
    private val TAG = "XiaomiMsgReceiver"
    private var mTopic: String? = ""
    private var mAlias: String? = ""

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        LogUtil.e(TAG,
            "onNotificationMessageClicked is called. " + message)
        LogUtil.e(TAG, getSimpleDate() + " " + message?.content)
        // A topic wins over an alias; the alias is kept only when the message has no topic.
        if (message?.topic != null) {
            mTopic = message.topic!!
        } else if (message?.alias != null) {
            mAlias = message.alias!!
        }

        LogUtil.e(TAG, "regId: $mRegId | topic: $mTopic | alias: $mAlias")

        val intent = Intent()
        intent.setClassName("com.pribenor.weshopandroid","com.pribenor.weshopandroid.activity.MainActivity")
        // Starting an activity from a receiver context rather than an activity requires a new
        // task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context!!.startActivity(intent)

    }

    override fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
        super.onNotificationMessageArrived(context, message)
    }

    override fun onReceiveRegisterResult(context: Context?, miPushCommandMessage: MiPushCommandMessage?) {
        LogUtil.e(TAG, "onReceiveRegisterResult is called. " + miPushCommandMessage)
        var regId: String? = null
        val command = miPushCommandMessage?.command
        val arguments = miPushCommandMessage?.commandArguments
        // The registration id is the first command argument; an empty or missing list leaves it
        // null.
        if (arguments != null && arguments!!.size > 0) {
            regId = arguments!!.get(0)
        }
        // Only a successful "register" command replaces mRegId; any other result keeps the earlier
        // value, or null.
        if ("register" == command && miPushCommandMessage!!.resultCode.toInt() == 0) {
            mRegId = regId
        }
        LogUtil.e(TAG, "regId: $mRegId")
        // Runs after every result, so a failed register re-sends the earlier id, and a null id
        // makes the manager log and skip the upload.
        ThirdPushTokenMgr.setThirdPushToken(mRegId)
        ThirdPushTokenMgr.setPushTokenToTIM(context)
    }

    @SuppressLint("SimpleDateFormat")
    private fun getSimpleDate(): String {
        // hh is the 12-hour field, and the pattern has no AM/PM marker and no year.
        val df = SimpleDateFormat("MM-dd hh:mm:ss")
        return df.format(Date())
    }
}
