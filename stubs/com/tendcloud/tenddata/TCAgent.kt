// Stand-in for TalkingData analytics (com.tendcloud.tenddata.TCAgent). No analytics service is
// rebuilt: the calls are written to the log when LOG_ON is set, and nothing is sent.
package com.tendcloud.tenddata

import android.content.Context
import android.util.Log

object TCAgent {
    /** Whether the calls are written to the log. */
    @JvmField
    var LOG_ON = false

    @JvmStatic
    fun init(context: Context?, appId: String, channel: String?) = log("init $appId, channel $channel")

    @JvmStatic
    fun setReportUncaughtExceptions(report: Boolean) = log("report uncaught exceptions: $report")

    @JvmStatic
    fun onPageStart(context: Context?, pageName: String) = log("page start: $pageName")

    @JvmStatic
    fun onPageEnd(context: Context?, pageName: String) = log("page end: $pageName")

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) = log("event: $eventId")

    private fun log(message: String) {
        if (LOG_ON) {
            Log.d("TCAgent", message)
        }
    }
}
