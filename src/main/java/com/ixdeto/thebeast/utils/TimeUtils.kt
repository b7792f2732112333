package com.ixdeto.thebeast.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 时间工具类: page visit durations, date strings and countdown texts.
 */
object TimeUtils {

    private const val MINUTE = 60 * 1000L
    private const val HOUR = 60 * MINUTE
    private const val DAY = 24 * HOUR

    private fun format(pattern: String, millis: Long): String =
            SimpleDateFormat(pattern, Locale.CHINA).format(Date(millis))

    /**
     * The current time in ms, taken when a page starts.
     */
    @JvmStatic
    fun getTimeMillis(): Long = System.currentTimeMillis()

    /**
     * Milliseconds since the page start time pageStartTime (from getTimeMillis).
     */
    @JvmStatic
    fun getVisitTimeDuration(pageStartTime: Long): Long = System.currentTimeMillis() - pageStartTime

    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    @JvmStatic
    fun getStringDateByLong(millis: Long): String = format("yyyy-MM-dd HH:mm:ss", millis)

    /**
     * "yyyy-MM-dd"
     */
    @JvmStatic
    fun getStringDateShortByLong(millis: Long): String = format("yyyy-MM-dd", millis)

    /**
     * "HH:mm"
     */
    @JvmStatic
    fun getStringTimeWithMinute(millis: Long): String = format("HH:mm", millis)

    /**
     * Whether the short date string ("yyyy-MM-dd") is today.
     */
    @JvmStatic
    fun IsToday(shortDate: String?): Boolean = shortDate == getStringDateShortByLong(System.currentTimeMillis())

    /**
     * "yyyy-MM-dd"
     */
    @JvmStatic
    fun dateToStr(date: Date?): String = if (date == null) "" else format("yyyy-MM-dd", date.time)

    /**
     * "yyyy年MM月dd日"
     */
    @JvmStatic
    fun dateToStrTime(date: Date?): String = if (date == null) "" else format("yyyy年MM月dd日", date.time)

    @JvmStatic
    fun getCurrentYear(): String = Calendar.getInstance().get(Calendar.YEAR).toString()

    @JvmStatic
    fun getHour(): String = format("HH", System.currentTimeMillis())

    /**
     * Time of a post or comment told against now: 刚刚, x分钟前, x小时前, x天前 (under a week),
     * then the date.
     */
    @JvmStatic
    fun formatnCustomDateByInterval(createTime: Long): String {
        val interval = System.currentTimeMillis() - createTime
        return when {
            interval < MINUTE -> "刚刚"
            interval < HOUR -> "${interval / MINUTE}分钟前"
            interval < DAY -> "${interval / HOUR}小时前"
            interval < 7 * DAY -> "${interval / DAY}天前"
            else -> format("yyyy-MM-dd", createTime)
        }
    }

    private fun twoDigits(value: Long): String = if (value < 10) "0$value" else value.toString()

    /**
     * Remaining time of an order countdown: "x天xx小时xx分xx秒", without the day part when under a day.
     */
    @JvmStatic
    fun formatTimeByDayCount(millisUntilFinished: Long): String {
        val days = millisUntilFinished / DAY
        val hours = millisUntilFinished % DAY / HOUR
        val minutes = millisUntilFinished % HOUR / MINUTE
        val seconds = millisUntilFinished % MINUTE / 1000
        val time = "${twoDigits(hours)}小时${twoDigits(minutes)}分${twoDigits(seconds)}秒"
        return if (days > 0) "${days}天$time" else time
    }

    /**
     * Remaining time of a group buy: "x天xx:xx:xx", without the day part when under a day.
     */
    @JvmStatic
    fun formatTimeByDayCountInGroupon(millisUntilFinished: Long): String {
        val days = millisUntilFinished / DAY
        val hours = millisUntilFinished % DAY / HOUR
        val minutes = millisUntilFinished % HOUR / MINUTE
        val seconds = millisUntilFinished % MINUTE / 1000
        val time = "${twoDigits(hours)}:${twoDigits(minutes)}:${twoDigits(seconds)}"
        return if (days > 0) "${days}天$time" else time
    }

    /**
     * Flash sale countdown "HH:mm:ss"; the hours run past 24 for longer sales.
     */
    @JvmStatic
    fun formatTimeFlashBuy(millisUntilFinished: Long): String {
        val hours = millisUntilFinished / HOUR
        val minutes = millisUntilFinished % HOUR / MINUTE
        val seconds = millisUntilFinished % MINUTE / 1000
        return "${twoDigits(hours)}:${twoDigits(minutes)}:${twoDigits(seconds)}"
    }

    /**
     * Start of a pre-sale: "MM月dd日 HH:mm", with 今天/明天 for today and tomorrow.
     */
    @JvmStatic
    fun formatForetellTime(since: Long): String {
        val day = getStringDateShortByLong(since)
        val time = format("HH:mm", since)
        return when (day) {
            getStringDateShortByLong(System.currentTimeMillis()) -> "今天 $time"
            getStringDateShortByLong(System.currentTimeMillis() + DAY) -> "明天 $time"
            else -> format("MM月dd日 HH:mm", since)
        }
    }
}
