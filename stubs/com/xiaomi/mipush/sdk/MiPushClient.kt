// Stand-in for Xiaomi push's MiPushClient (com.xiaomi.mipush.sdk): registering makes a registration id and answers it
// to the app's push receiver, as Xiaomi's push service does. Xiaomi push is not rebuilt: no message is pushed.
package com.xiaomi.mipush.sdk

import android.content.Context
import android.content.Intent
import java.util.UUID

object MiPushClient {
    /** Registers the app: its receiver of [PushMessageReceiver.ACTION_RECEIVE_MESSAGE] gets the "register" answer. */
    @JvmStatic
    fun registerPush(context: Context, appId: String, appKey: String) {
        val regId = UUID.randomUUID().toString().replace("-", "")
        context.sendBroadcast(Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.packageName)
            .putExtra(PushMessageReceiver.EXTRA_COMMAND, "register")
            .putStringArrayListExtra(PushMessageReceiver.EXTRA_ARGUMENTS, arrayListOf(regId))
            .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L))
    }
}
