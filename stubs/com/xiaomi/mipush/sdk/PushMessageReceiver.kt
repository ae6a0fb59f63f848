// Stand-in for Xiaomi push's PushMessageReceiver (com.xiaomi.mipush.sdk), the receiver the app's push
// receiver extends. Xiaomi push is not rebuilt: only MiPushClient's answer to a registration comes.
package com.xiaomi.mipush.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class PushMessageReceiver : BroadcastReceiver() {

    /** Takes the push service's broadcasts: a command's answer goes to onReceiveRegisterResult. */
    override fun onReceive(context: Context?, intent: Intent?) {
        val command = intent?.getStringExtra(EXTRA_COMMAND) ?: return
        onReceiveRegisterResult(context, MiPushCommandMessage(command, intent.getStringArrayListExtra(EXTRA_ARGUMENTS),
            intent.getLongExtra(EXTRA_RESULT_CODE, -1)))
    }

    open fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
    }

    open fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
    }

    open fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
    }

    companion object {
        const val ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE"
        const val EXTRA_COMMAND = "command"
        const val EXTRA_ARGUMENTS = "commandArguments"
        const val EXTRA_RESULT_CODE = "resultCode"
    }
}
