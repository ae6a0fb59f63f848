// Stand-in for Xiaomi push's PushMessageReceiver (com.xiaomi.mipush.sdk), the receiver the app's push
// receiver extends. Xiaomi push is not rebuilt: no push service sends to it, so its callbacks are
// not called here.
package com.xiaomi.mipush.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

abstract class PushMessageReceiver : BroadcastReceiver() {

    /** Takes the push service's broadcasts: none come, as no push service runs. */
    override fun onReceive(context: Context?, intent: Intent?) {
    }

    open fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
    }

    open fun onNotificationMessageArrived(context: Context?, message: MiPushMessage?) {
    }

    open fun onReceiveRegisterResult(context: Context?, message: MiPushCommandMessage?) {
    }
}
