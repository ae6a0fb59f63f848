/*
 * Turns epoch timestamps into Chinese display labels whose wording depends on how long ago the
 * time was. Each relative formatter builds one Calendar at the input instant and another at now.
 * It then moves the second one back through today's midnight, yesterday's midnight and 1 January,
 * and returns the label of the first boundary that lies before the input. The first three methods
 * take seconds; the rest take milliseconds. Every call uses the default time zone and locale and
 * creates its own Calendar and SimpleDateFormat objects.
 */
package com.pribenor.weshoplib.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtil {
    /**
     * 将秒级时间戳格式化为列表展示用的时间
     */
    fun getTimeStr(timeStamp: Long): String {
        // Zero means no time and yields an empty label rather than the epoch date.
        if (timeStamp == 0L) return ""
        val inputTime: Calendar = Calendar.getInstance()
        inputTime.timeInMillis = timeStamp * 1000//获取传值的时间
        val time = inputTime.time
        val calendar = Calendar.getInstance()//获取当前时间
        // Only hour and minute are set, so this bound keeps the current second and millisecond;
        // inputs after it count as future and get the full date.
        calendar.set(Calendar.HOUR_OF_DAY, 23)//今日23点59分
        calendar.set(Calendar.MINUTE, 59)
        if (calendar.before(inputTime)) return SimpleDateFormat("yyyy年MM月dd日").format(time)//若传值时间晚于今日23点59分

        // Each later boundary is earlier than the one before, so the first one the input follows
        // picks the label; e.g. at 15:00 an input of 09:20 today returns "09:20".
        calendar.set(Calendar.HOUR_OF_DAY, 0)//今日0点
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        if (calendar.before(inputTime)) return SimpleDateFormat("HH:mm").format(time)//若传值时间在今天内

        // add() rolls month and year as needed, so on the first of a month this lands on the last
        // day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -1)//昨日0点
        if (calendar.before(inputTime)) return "昨天"//若传值时间在昨天内

        // Move forward to today's midnight first, so the bound keeps the current year, also on
        // 1 January.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.DAY_OF_MONTH, 1)//当年第一天0点
        calendar.set(Calendar.MONTH, 0)
        if (calendar.before(inputTime)) return SimpleDateFormat("M月d日").format(time)//若传值时间在今年内

        return SimpleDateFormat("yyyy年MM月dd日").format(time)//其余时间展示XX年XX月XX日
    }

    /**
     * 聊天时间格式化
     */
    fun getChatTimeStr(timeStamp: Long): String {
        if (timeStamp == 0L) return ""
        val inputTime: Calendar = Calendar.getInstance()
        inputTime.timeInMillis = timeStamp * 1000//获取传值的时间
        val time = inputTime.time
        val calendar = Calendar.getInstance()//获取当前时间
        // An input at or after the current instant is not in the past and gets the full date.
        if (!calendar.after(inputTime)) {//若传值时间不早于当前时间
          return SimpleDateFormat("yyyy年MM月dd日").format(time)//这里展示XX年XX月XX日
        }


        calendar.set(Calendar.HOUR_OF_DAY, 0)//今日0点
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        if (calendar.before(inputTime)) return SimpleDateFormat("HH:mm").format(time)//若传值时间在今天内

        calendar.add(Calendar.DAY_OF_MONTH, -1)//昨日0点
        // Unlike getTimeStr, yesterday keeps its clock time here, e.g. "昨天 21:05".
        if (calendar.before(inputTime)) return "昨天 ${SimpleDateFormat("HH:mm").format(time)}"//若传值时间在昨天内

        // Steps back to today's midnight before day and month are reset, as in getTimeStr, so the
        // bound is 1 January of the current year.
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.DAY_OF_MONTH, 1)//当年第一天0点
        calendar.set(Calendar.MONTH, 0)
        if (calendar.before(inputTime)) return SimpleDateFormat("M月d日").format(time)//若传值时间在今年内

        return SimpleDateFormat("yyyy年MM月dd日").format(time)//其余时间展示XX年XX月XX日
    }

    /**
     * 展示日期和小时分钟
     */
    fun getTimeFormat(timeStamp: Long): String {
        if (timeStamp == 0L) return ""
        val inputTime: Calendar = Calendar.getInstance()
        inputTime.timeInMillis = timeStamp * 1000//获取传值的时间
        val time = inputTime.time
        val calendar = Calendar.getInstance()//获取当前时间
        if (!calendar.after(inputTime)) {//若传值时间不早于当前时间
            return SimpleDateFormat("yyyy年MM月dd日").format(time)//这里展示XX年XX月XX日
        }


        calendar.set(Calendar.HOUR_OF_DAY, 0)//今日0点
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Today and yesterday both carry a word plus HH:mm, and the older patterns below also keep
        // the clock time.
        if (calendar.before(inputTime)) return "今天   ${SimpleDateFormat("HH:mm").format(time)}"//若传值时间在今天内

        calendar.add(Calendar.DAY_OF_MONTH, -1)//昨日0点
        if (calendar.before(inputTime)) return "昨天   ${SimpleDateFormat("HH:mm").format(time)}"//若传值时间在昨天内

        calendar.add(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.DAY_OF_MONTH, 1)//当年第一天0点
        calendar.set(Calendar.MONTH, 0)
        if (calendar.before(inputTime)) return SimpleDateFormat("M月d日  HH:mm").format(time)//若传值时间在今年内

        return SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(time)//其余时间展示XX年XX月XX日
    }

    /**
     * 获取最近的时间
     */
    fun getRecentlyTime(timeStamp: Long): String {
        if (timeStamp == 0L) return ""
        val inputTime: Calendar = Calendar.getInstance()
        inputTime.timeInMillis = timeStamp//获取传值的时间
        val time = inputTime.time
        val calendar = Calendar.getInstance()//获取当前时间
        // 间隔时间 当前时间-传入时间
        val seconds = (calendar.timeInMillis - inputTime.timeInMillis) / 1000
        if (seconds in 0..1799) {  //当前时间-传入时间 在 间隔30分钟以内，显示 "几分钟前"
            return "几分钟前"
        } else if (seconds in 1800..3599) {//当前时间-传入时间 在 60分钟以内 显示 "30分钟前"
            return "30分钟前"
        } else if (seconds in 3600..7199) { //当前时间-传入时间 在 间隔60分钟以外 120分钟以内 显示 "1小时前"
            return "1小时前"
        } else if (!calendar.after(inputTime)) {//若传值时间不早于当前时间
            return SimpleDateFormat("yyyy年MM月dd日").format(time)//这里展示XX年XX月XX日
        }

        calendar.set(Calendar.HOUR_OF_DAY, 0)//今日0点
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        if (calendar.before(inputTime)) return "今天   ${SimpleDateFormat("HH:mm").format(time)}"//若传值时间在今天内

        calendar.add(Calendar.DAY_OF_MONTH, -1)//昨日0点
        if (calendar.before(inputTime)) return "昨天   ${SimpleDateFormat("HH:mm").format(time)}"//若传值时间在昨天内

        calendar.add(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.DAY_OF_MONTH, 1)//当年第一天0点
        calendar.set(Calendar.MONTH, 0)
        if (calendar.before(inputTime)) return SimpleDateFormat("M月d日").format(time)//若传值时间在今年内

        return SimpleDateFormat("yyyy年MM月dd日").format(time)//其余时间展示XX年XX月XX日
    }

    /**
     * 获取最近登录时间
     */
    fun getRecentlyLoginTime(timeStamp: Long): String {
        if (timeStamp == 0L) return ""
        val inputTime: Calendar = Calendar.getInstance()
        inputTime.timeInMillis = timeStamp//获取传值的时间
        val time = inputTime.time
        val calendar = Calendar.getInstance()//获取当前时间
        if (!calendar.after(inputTime)) {//若传值时间不早于当前时间
            return SimpleDateFormat("yyyy年MM月dd日").format(time)//这里展示XX年XX月XX日
        }


        calendar.set(Calendar.HOUR_OF_DAY, 0)//今日0点
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        if (calendar.before(inputTime)) return "今天 ${SimpleDateFormat("HH:mm").format(time)}"//若传值时间在今天内

        // A fresh now is needed because calendar has already been moved to midnight.
        val time1 = Calendar.getInstance().time
        // Whole elapsed days plus one: 2 hours elapsed gives 0 + 1, so "1天前"; 30 hours gives 1 +
        // 1, so "2天前".
        val day = (time1.time - timeStamp) / 86400000 + 1//计算所差的天数
        // day runs from 1 to 29 here; 29 whole elapsed days already makes 30 and shows "30天以前".
        if (day < 30) return "${day}天前"//若传值时间在30天内

        return "30天以前"//其余时间展示"30天以前"
    }

    /**
     * 将毫秒时间戳格式化为 yyyy-MM-dd HH:mm:ss
     */
    fun getTime(timeStamp: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timeStamp))

    /**
     * These fixed-pattern formatters take milliseconds and have no zero check, so 0 formats as the
     * epoch in the default time zone.
     */
    fun getTimeZH(timeStamp: Long): String =
        SimpleDateFormat("yyyy年MM月dd日").format(Date(timeStamp))

    fun getTimeYearAndMonthDay(timeStamp: Long): String =
        SimpleDateFormat("yyyy-MM-dd").format(Date(timeStamp))

    /**
     * Zero-padded month and day only, with no year.
     */
    fun getTimeMonthAndDay(timeStamp: Long): String =
        SimpleDateFormat("MM-dd").format(Date(timeStamp))

}
