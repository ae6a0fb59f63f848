// Stand-in for Walle's channel reader (com.meituan.android.walle): this build writes no channel into
// the APK, so there is none to read.
package com.meituan.android.walle

import android.content.Context

/** The channel written into the APK. */
class ChannelInfo(val channel: String)

object WalleChannelReader {
    /** The APK's channel, or null when it carries none (always, in this build). */
    @JvmStatic
    fun getChannelInfo(context: Context?): ChannelInfo? = null
}
