/*
 * Keeps a running total per tag in private shared preferences and raises one report when a tag's
 * total passes a threshold. addUsage updates the total under a class-level lock. Past the
 * threshold it checks a persisted set of reported tags, so a tag already in that set is not
 * reported again. dumpUsage lists every Long entry.
 */
package pl.bralavia.funnyweather

import android.content.Context
import android.content.SharedPreferences
import logging.LogLevel
import app.util4.AppUtils
import app.util4.AppUtils2.formatByteSize
import reporting.ErrorReporter
import java.util.concurrent.ConcurrentSkipListSet

object TagUsageStore {

    fun addUsage(source: String, kb: Long) = synchronized(TagUsageStore::class.java) {
        // A tag with no stored value starts from 0.
        val sum = prefs.getLong(source, 0L) + kb
        val editor = prefs.edit()
        editor.putLong(source, sum)

        if (sum > UNREPORTED_SIZE_THRESHOLD && !reportedTags.contains(source)) {
            synchronized(TagUsageStore::class.java) {
                // The stored set is copied before it is changed, because the set returned by
                // getStringSet must not be modified. A missing set starts empty.
                val savedReportedTags = prefs.getStringSet(PREFS_KEY_REPORTED_TAGS, null)
                        ?.let { HashSet(it) }
                        ?: HashSet(1)

                if (savedReportedTags.contains(source) == false) {
                    ErrorReporter.report(false, LRuntimeException("LDUM: $source: ${formatByteSize(sum)}", severity = LogLevel.LDUM))
                    savedReportedTags.add(source)
                    editor.putStringSet(PREFS_KEY_REPORTED_TAGS, savedReportedTags)
                }
            }
        }

        // A single apply writes the new total and, when a report was raised, the updated reported
        // set.
        editor.apply()
    }

    @Suppress("unused")
    fun dumpUsage(): String {
        val sb = StringBuilder(16)
        for((key, value) in prefs.all) {
            if (value is Long) {
                sb.append(key)
                sb.append(": ")
                // The measuring_from entry is printed as a date-time and every other Long as a
                // byte size. Non-Long entries are skipped.
                if ("measuring_from" == key)
                    sb.append(AppUtils.formatDateTimeWithZone(value, null))
                else
                    sb.append(formatByteSize(value))
                sb.append('\n')
            }
        }
        return sb.toString()
    }



    /**
     * The threshold is 1024*1024*1024 = 1,073,741,824, and the total must be strictly greater to
     * trigger a report.
     */
    private val UNREPORTED_SIZE_THRESHOLD = 1024 * 1024 * 1024
    private val PREFS_KEY_REPORTED_TAGS = "reported_tags"

    /**
     * Opened lazily on first use, from the error reporter's application context.
     */
    val prefs: SharedPreferences by lazy { ErrorReporter.appContext().getSharedPreferences("TagUsageStore", Context.MODE_PRIVATE) }

    private val reportedTags: MutableSet<String> = ConcurrentSkipListSet()
}
