package logging

import android.util.Log

/**
 * Levels of LLog entries. The first six are plain log levels (VERBOSE..REPORT, in rising order);
 * the rest name what went wrong and are logged at [priority]. Entries whose [reported] is set also
 * go to the crash reporter as non-fatal errors.
 */
enum class LogLevel(
    /** android.util.Log priority used when the entry is printed. */
    val priority: Int,
    /** Sent to the crash reporter, not only logged. */
    val reported: Boolean,
) {
    VERBOSE(Log.VERBOSE, false),
    DEBUG(Log.DEBUG, false),
    INFO(Log.INFO, false),
    WARN(Log.WARN, false),
    ERROR(Log.ERROR, false),
    REPORT(Log.ERROR, true),

    UNCAUGHT(Log.ASSERT, true),
    ANR(Log.ERROR, true),
    KABOOM(Log.ASSERT, true),
    BUG(Log.ERROR, true),
    FAIL(Log.WARN, true),
    MINOR_FAIL(Log.WARN, false),
    USER_FAIL(Log.INFO, false),
    TIMEOUT(Log.WARN, true),
    FRAMEWORK_ERROR(Log.ERROR, true),
    LIBRARY_FAIL(Log.WARN, true),
    LIBRARY_BUG(Log.ERROR, true),
    EXTERNAL_ERR(Log.WARN, true),
    FILE_IO_EXCEPTION(Log.ERROR, true),
    NET_IO_EXCEPTION(Log.WARN, false),
    NO_NETWORK(Log.INFO, false),
    WEATHER_EXCEPTION(Log.WARN, true),
    BROKEN_DATA(Log.ERROR, true),
    DEVICE_WRONG_TIME(Log.WARN, false),
    ACTIVITY_GONE(Log.WARN, false),
    DIALOG_SHOW_FAIL(Log.WARN, true),
    AD_FAILED_TO_LOAD(Log.INFO, false),
    NO_LOCATION_PERM(Log.INFO, false),
    LOCATION_SETTINGS_BROKEN(Log.WARN, false),
    LOCATION_MISMATCH(Log.WARN, true),
    LLOCATION_SERVICE_INTERNAL(Log.ERROR, true),
    LLOCATION_NAMES_RSLVR_GENERAL_FAIL(Log.WARN, true),
    LLOCATION_NAMES_RSLVR_GEOCODER_FAIL(Log.WARN, false),
    WIDGET_NO_ADDITIONAL_PARAM(Log.ERROR, true),
    IDEAS_DB_ERR(Log.ERROR, true),
    IDEAS_AUTH_ERR(Log.WARN, true),
    LBLLNG_ERR(Log.ERROR, true),
    LDUM(Log.INFO, true),
    MINOR_BUG(Log.WARN, true),
    NO_LOCATION(Log.WARN, false),
    LAPI_FAILED(Log.WARN, false),
    WEATHER_DOWNLOAD_FAIL(Log.WARN, true),
    WEATHER_FILLING(Log.WARN, false),
    NOTIFICATION_OVERLOAD(Log.WARN, true),
    POINTLESS_NOTIF_SYNC(Log.INFO, false),
    PERIODIC_NOTIF_NO_PRESYNC(Log.INFO, false),
    BKG_REFRESH_THROTTLE(Log.INFO, false);

    /** Letter printed before the tag in log lines, as logcat does ("E/Tag: ..."). */
    val letter: Char
        get() = when (priority) {
            Log.VERBOSE -> 'V'
            Log.DEBUG -> 'D'
            Log.INFO -> 'I'
            Log.WARN -> 'W'
            Log.ERROR -> 'E'
            else -> 'A'
        }
}

/** Older names of [LogLevel] used by the error reporting call sites. */
typealias ErrorType = LogLevel
typealias ErrorCategory = LogLevel
typealias ErrorId = LogLevel
typealias ErrorKind = LogLevel
typealias EventType = LogLevel
