// Stand-in for the Weibo SDK's WbShareHandler (com.sina.weibo.sdk.share). Weibo share is not
// rebuilt: there is no Weibo client to register with or share through, and a share is logged and
// dropped.
package com.sina.weibo.sdk.share

import android.app.Activity
import android.util.Log
import com.sina.weibo.sdk.api.WeiboMultiMessage

class WbShareHandler(activity: Activity?) {

    /** Whether the Weibo client took the registration: there is none. */
    fun registerApp() = false

    fun shareMessage(message: WeiboMultiMessage, clientOnly: Boolean) {
        Log.w("WbShareHandler", "Weibo is not installed: share of \"${message.textObject?.text}\" dropped")
    }
}
