/*
 * Times one operation from construction until stop or close, optionally mirroring it into a
 * Firebase Performance trace and an analytics event. TraceMode FULL starts the Firebase trace and,
 * when a TimeUnit was given, logs the event on stop; NONE makes stop return without recording an
 * end. Attributes go both to the Firebase trace and to a local map that feeds the event and
 * toString. recordSection adds metrics measured between successive calls, and once stop has
 * recorded the end, later calls do nothing.
 */
package app.util2

import android.os.Bundle
import app.log.Logger2 as Logger
import app.text.StringTruncator
import app.util4.AppUtils
import app.util4.TextUtils
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import java.io.Closeable
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.time.Duration
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.support.LApplication

class PerfTrace(
        private val tag: String,
        private val traceName: String,
        private val unit: TimeUnit? = null,
        private val mode: TraceMode = TraceDefaults.defaultMode
) : Closeable {
    /**
     * Stays null until stop records the end; until then toString prints a null duration.
     */
    private var endNanos: Long? = null
    /**
     * Null unless mode is FULL and the Firebase trace started; every Firebase call is skipped
     * while it is null.
     */
    private val trace: Trace?
    private val startNanos: Long

    private var lastSectionNanos: Long

    private val threshold: Duration? = null

    private val attributes = lazy {
        HashMap<String, String>()
    }

    /**
     * A copy of attributes made on first access, which stop performs when it logs the event;
     * attributes added after that copy are left out.
     */
    private val extras = lazy {
        attributes.value.toMap()
    }

    init {
        // Firebase gets the tag and name joined and cut to 100 characters. If the start fails, the
        // failure is logged and trace stays null, so timing still works locally.
        val fullName = "${tag}_$traceName"
        trace = if (mode == TraceMode.FULL) {
            try {
                FirebasePerformance.startTrace(StringTruncator.truncate(100, fullName))
            } catch (e: Exception) {
                if (mode != TraceMode.NONE) {
                    Logger.error(TAG, "beginTrace: ", e)
                }
                null
            }
        } else null
        startNanos = System.nanoTime()
        lastSectionNanos = startNanos
    }

    /**
     * A key that was already put is reported and its first value is kept. Firebase receives the
     * key cut to 40 and the value cut to 100 characters, while the local map keeps the full value;
     * a null value is stored as the text "null". If Firebase throws, the error is logged and the
     * local map is left unchanged.
     */
    fun putAttribute(value: Any?, key: String) {
        val valueStr = value.toString()
        try {
            if (attributes.value.containsKey(key)) {
                Logger.reportException(false, IllegalStateException("$TAG/putAttribute: skipping attr: '$key=$valueStr'. Already put; '$key'"))
            } else {
                trace?.putAttribute(StringTruncator.truncate(40, key), StringTruncator.truncate(100, valueStr))
                attributes.value[key] = valueStr
            }
        } catch (e: Exception) {
            if (mode != TraceMode.NONE) {
                Logger.error(TAG, "putAttribute: ", e)
            }
        }
    }

    fun stop() {
        if (endNanos == null) {
            // In NONE mode the end is never recorded, so every call returns here.
            if (mode == TraceMode.NONE) return
            val nowNs = System.nanoTime()
            val trc = trace

            // With a threshold set and the elapsed time below it, only the end is recorded and the
            // Firebase trace is not stopped.
            if (threshold != null && (nowNs - startNanos) < threshold.inWholeNanoseconds) {
                if (endNanos == null) {
                    endNanos = System.nanoTime()
                    if (trc != null) {
                        try {
                            TraceFieldHolder.field?.set(trc, trc)
                        } catch (e: ReflectiveOperationException) {
                            Logger.reportException(true, e)
                        }
                    }
                }
                return
            }

            // The end is set before the Firebase stop, so a stop that throws still counts as
            // ended.
            endNanos = nowNs

            if (trc != null) {
                try {
                    trc.stop()
                } catch (e: Exception) {
                    if (mode != TraceMode.NONE) {
                        Logger.error(TAG, "stop: ", e)
                    }
                }
            }

            // The event is sent only in FULL mode with a unit. For example, unit MILLISECONDS and
            // 2,500,000 ns elapsed give lfw_duration_millis=2 because convert truncates, along
            // with item_id set to traceName.
            unit?.let { accuracyUnit ->
                if (mode == TraceMode.FULL) {
                    LApplication.instance
                    val analytics = AnalyticsHelper.logger
                    val durationNs = endNanos?.let { it - startNanos }
                    if (durationNs != null) {
                        val eventName = "ltrace_${TextUtils.toSnakeCase(tag)}"
                        val bundle = Bundle(2)
                        bundle.putString("item_id", traceName)
                        val unitName = when (accuracyUnit) {
                            TimeUnit.NANOSECONDS -> "nanos"
                            TimeUnit.MICROSECONDS -> "micros"
                            TimeUnit.MILLISECONDS -> "millis"
                            TimeUnit.SECONDS -> "seconds"
                            TimeUnit.MINUTES -> "minutes"
                            TimeUnit.HOURS -> "hours"
                            TimeUnit.DAYS -> "days"
                        }
                        bundle.putLong("lfw_duration_$unitName", accuracyUnit.convert(durationNs, TimeUnit.NANOSECONDS))
                        for ((key, value) in extras.value) {
                            bundle.putString("lfw_${TextUtils.toSnakeCase(key)}", value)
                        }
                        analytics.logEvent(bundle, eventName)
                    } else {
                        Logger.warn("AnalHits", "hitTrace: trace $this has not ended")
                    }
                }
            }
        }
    }

    override fun close() = stop()

    /**
     * Splits the duration into whole milliseconds and leftover nanoseconds for formatDuration. For
     * example, 1,234,567 ns gives 1 ms and 234,567 ns, and -1,500,000 ns truncates to -1 ms with a
     * remainder passed as 500,000.
     */
    override fun toString(): String =
            TextUtils.newJoiner("LTrace{", "}")
                    .add("tag=$tag")
                    .add("traceName=$traceName")
                    .add("duration=${endNanos?.let {
                        val duration = it - startNanos
                        val millis = TimeUnit.NANOSECONDS.toMillis(duration)
                        val remainder = duration - TimeUnit.MILLISECONDS.toNanos(millis)
                        AppUtils.formatDuration(millis, if (millis < 0) abs(remainder) else remainder)
                    }}")
                    .add("attrs=${attributes.value}")
                    .toString()

    /**
     * Measures from the previous section, or from construction for the first one, and stores
     * microseconds as a section_micros_ metric. For example, sections at 3 ms and 5 ms record 3000
     * and 2000. Without a Firebase trace only the section start moves forward.
     */
    fun recordSection(name: String) {
        val nowNs = System.nanoTime()
        val deltaNs = nowNs - lastSectionNanos
        lastSectionNanos = nowNs
        trace?.putMetric(StringTruncator.truncate(100, "section_micros_${TextUtils.toSnakeCase(name)}"), TimeUnit.NANOSECONDS.toMicros(deltaNs))
    }

    companion object {
        private const val TAG = "PerfmonUtils"
    }

}
