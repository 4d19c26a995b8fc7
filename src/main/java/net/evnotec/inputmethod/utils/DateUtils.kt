package net.evnotec.inputmethod.utils

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 日期时间工具类，提供统一的格式化方法
 */
object DateUtils {

    /**
     * 格式化时间，默认格式 yyyy-MM-dd HH:mm:ss
     * @param time Long 时间戳（毫秒）
     * @return String 格式化后的时间
     */
    @JvmStatic
    fun getTimeStringDefault(time: Long): String {
        return getTimeString(time, "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * 格式化时间
     * @param time Long 时间戳（毫秒）
     * @param format String 格式，例如 yyyy-MM-dd HH:mm:ss
     * @return String 格式化后的时间
     */
    @JvmStatic
    fun getTimeString(time: Long, format: String): String {
        // A new formatter per call, in the default locale and time zone; SimpleDateFormat is not
        // thread-safe.
        val simpleDateFormat = SimpleDateFormat(format)
        return simpleDateFormat.format(Date(time))
    }

    /**
     * 格式时间根据相对于当前时间的差值
     *
     * @param time Long 时间戳（毫秒）
     * @return String 时间差（单位：分钟、小时、天），超过一个月时返回格式化的日期
     */
    @JvmStatic
    fun getTimeFormatText(time: Long): String {
        val minute: Long = 60 * 1000 // 1分钟
        val hour = 60 * minute // 1小时
        val day = 24 * hour // 1天
        // A month is taken as 31 days and a year as 12 of those, 372 days.
        val month = 31 * day // 1月
        val diff = System.currentTimeMillis() - time // 得到时间差

        // Anything older than one such month shows an absolute date.
        if (diff > 12 * month) {
            // 时间差超过1年，显示 yyyy-MM-dd HH:mm
            return getTimeString(time, "yyyy-MM-dd HH:mm")
        } else if (diff > month) {
            return getTimeString(time, "yyyy-MM-dd HH:mm")
        } else if (diff > day) {
            // Counts are truncated, e.g. a difference of 47 hours gives 1.
            return "${(diff / day)}\u5929\u524d"
        } else if (diff > hour) {
            return "${(diff / hour)}\u5c0f\u65f6\u524d"
        } else if (diff > minute) {
            return "${(diff / minute)}\u5206\u949f\u524d"
        }
        // Differences of a minute or less, including negative ones for future times, end here.
        return "\u521a\u521a"
    }
}
