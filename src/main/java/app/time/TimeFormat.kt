package app.time

import app.util4.AppUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Times and durations as written to the log. */
object TimeFormat {
    /** "yyyy.MM.dd HH:mm:ss", plus " (zone id)" when [tz] is given. */
    @JvmStatic
    fun formatDateTime(timestamp: Long, tz: TimeZone?): String = AppUtils.formatDateTimeWithZone(timestamp, tz)

    @JvmStatic
    fun formatTimestamp(timestamp: Long, tz: TimeZone?): String = formatDateTime(timestamp, tz)

    /** The time of day, "HH:mm:ss", in [tz] or the default zone. */
    @JvmStatic
    fun formatTime(timestamp: Long, tz: TimeZone?): String {
        val format = SimpleDateFormat("HH:mm:ss", Locale.US)
        if (tz != null) format.timeZone = tz
        return format.format(Date(timestamp))
    }

    /** A duration in milliseconds; [precise] keeps the sub-millisecond part. */
    @JvmStatic
    @JvmOverloads
    fun formatDuration(millis: Long, precise: Boolean = false): String =
        AppUtils.formatDuration(millis, 0L, !precise)
}
