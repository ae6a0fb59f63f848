package com.pribenor.weshoplib.util

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar

/** The times the feed, chat and order lists show, relative to now. */
class TimeUtilTest {
    private val minute = 60_000L

    /** [hour] o'clock of the day [days] from today, in milliseconds. */
    private fun at(days: Int, hour: Int): Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, days)
        set(Calendar.HOUR_OF_DAY, hour)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    @Test
    fun aRecentTimeIsShownAsHowLongAgoThenAsTheDay() {
        val now = System.currentTimeMillis()
        assertEquals("几分钟前", TimeUtil.getRecentlyTime(now - 5 * minute))
        assertEquals("30分钟前", TimeUtil.getRecentlyTime(now - 45 * minute))
        assertEquals("1小时前", TimeUtil.getRecentlyTime(now - 90 * minute))
        assertEquals("昨天   12:00", TimeUtil.getRecentlyTime(at(-1, 12)))
        val longAgo = at(-800, 12)
        assertEquals(SimpleDateFormat("yyyy年MM月dd日").format(longAgo), TimeUtil.getRecentlyTime(longAgo))
        assertEquals("", TimeUtil.getRecentlyTime(0))
    }

    @Test
    fun aListTimeInSecondsIsTheHourTodayAndYesterdayForTheDayBefore() {
        // a minute ago, or just after midnight when the day has just begun
        val today = maxOf(System.currentTimeMillis() - minute, at(0, 0) + 1000)
        assertEquals(SimpleDateFormat("HH:mm").format(today), TimeUtil.getTimeStr(today / 1000))
        assertEquals("昨天", TimeUtil.getTimeStr(at(-1, 12) / 1000))
        assertEquals("", TimeUtil.getTimeStr(0))
    }
}
