// Stand-in for OPPO push's PushManager (com.coloros.mcssdk). OPPO push is not rebuilt.
package com.coloros.mcssdk

import android.content.Context

object PushManager {
    /** Whether OPPO push can be used on this device: not with this stand-in, which has no push client. */
    @JvmStatic
    fun isSupportPush(context: Context?) = false
}
