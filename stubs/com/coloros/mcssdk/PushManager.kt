// Stand-in for OPPO push's PushManager (com.coloros.mcssdk). OPPO push is not rebuilt.
package com.coloros.mcssdk

import android.content.Context
import com.coloros.mcssdk.callback.PushCallback

object PushManager {
    /** Whether OPPO push can be used on this device: not with this stand-in, which has no push client. */
    @JvmStatic
    fun isSupportPush(context: Context?) = false

    @JvmStatic
    fun getInstance() = this

    /** Registers with OPPO push: no answer comes, as push is not supported here. */
    fun register(context: Context?, appKey: String?, appSecret: String?, callback: PushCallback?) {
    }
}
