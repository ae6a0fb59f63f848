// Stand-in for the Weibo SDK's WbSdk (com.sina.weibo.sdk). Weibo sign-in and share are not rebuilt.
package com.sina.weibo.sdk

import android.content.Context
import com.sina.weibo.sdk.auth.AuthInfo

object WbSdk {
    /** Registers the app with Weibo: there is no Weibo client here to register with. */
    @JvmStatic
    fun install(context: Context?, authInfo: AuthInfo) {
    }
}
