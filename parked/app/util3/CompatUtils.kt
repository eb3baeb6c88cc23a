/*
 * Groups unrelated static helpers in one companion object. They cover Parcelable getters that pick
 * a typed or untyped platform call by API level after rejecting ModeProvider classes, a status bar
 * toggle, trace and logcat checks, a wait step over a TimeoutNode list, database priority parsing,
 * date and date-range text, and capture of a TLS session into a Handshake. Shared state is three
 * companion fields: logcatEnabled caches a metadata flag, and traceTagValue with
 * isTagEnabledMethod caches a reflective trace lookup that, once set, replaces the direct
 * Trace.isEnabled call. formatDateRange and formatSingleDate choose between formatMonthDay and
 * formatYearMonthDay, the former omitting or stripping y from its pattern.
 */
package app.util3

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.os.Trace
import android.view.View
import android.view.Window

import androidx.appcompat.widget.O0

import com.google.android.material.datepicker.i
import com.google.firebase.database.DatabaseException

import d6.CipherSuite
import d6.Handshake

import e6.CertificateUtils

import app.compat.ContextServices

import Q.WindowAppearance

import Y3.DeferredValueNode
import Y3.DoubleNode
import datatree.EventType
import Y3.LongNode
import Y3.Node
import Y3.StringNode

import m6.MetricKey

import Q3.Path2

import r6.TimeoutNode

import app.network.Logger2
import app.platform.isAndroid14OrLater
import app.util4.ModeProvider

import a.CastFailure

import util2.Pair2

import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.support.WidgetProvider

import java.io.IOException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.security.cert.Certificate
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.function.Function

import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

/**
 * Abstract with only a companion object, so it cannot be instantiated directly and every member is
 * reached through the companion.
 */
abstract class CompatUtils {
    companion object {
        /**
         * Filled by isTraceEnabled together with isTagEnabledMethod from Trace.TRACE_TAG_APP via
         * reflection; 0 until then.
         */
        @JvmField
        var traceTagValue: Long = 0
        /**
         * Once non-null, isTraceEnabled skips Trace.isEnabled and uses this reflective method on
         * every later call.
         */
        @JvmField
        var isTagEnabledMethod: Method? = null
        /**
         * Null means not yet read; set only after a successful metadata lookup, so failed lookups
         * are retried on the next call.
         */
        @JvmField
        var logcatEnabled: Boolean? = null

        // A fully transparent visible view counts as invisible (4); visible is 2, gone is 3
        fun View.visibilityState(): Int =
            when {
                // Checked before the visibility switch, so alpha 0 with VISIBLE yields 4 even
                // though VISIBLE alone maps to 2; alpha is ignored for INVISIBLE and GONE.
                this.alpha == 0f && this.visibility == View.VISIBLE ->
                    4

                else ->
                    when (this.visibility) {
                        View.VISIBLE -> 2
                        View.INVISIBLE -> 4
                        View.GONE -> 3
                        else -> throw java.lang.IllegalArgumentException(
                            "Unknown visibility ${this.visibility}"
                        )
                    }
            }

        fun checkNotParcelableEnum(
            clazz: Class<*>
        ) {
            // isAssignableFrom matches ModeProvider itself and every subtype of it, so any such
            // class is rejected with IllegalArgumentException.
            if (
                ModeProvider::class.java.isAssignableFrom(clazz)
            ) {
                throw IllegalArgumentException(
                    "*Parcelable* methods shouldn't be used with " +
                            "ParcelableEnum anymore. " +
                            clazz
                )
            }
        }

        @JvmStatic
        fun <T: Parcelable> Intent.getParcelableExtraCompat(
            key: String,
            clazz: Class<T>
        ): T? {
            // The check runs first on every API level, so rejection does not depend on which
            // branch follows.
            checkNotParcelableEnum(clazz)

            return when {
                isAndroid14OrLater() -> {
                    getParcelableExtra(key, clazz)
                }

                else -> {
                    // Class.cast passes null through, and throws ClassCastException if the stored
                    // value is of another type.
                    @Suppress("DEPRECATION")
                    clazz.cast(getParcelableExtra(key))
                }
            }
        }

        @JvmStatic
        fun <T: Parcelable> Bundle.getParcelableCompat(
            key: String,
            clazz: Class<T>
        ): T? {
            checkNotParcelableEnum(clazz)

            return when {
                isAndroid14OrLater() -> {
                    this.getParcelable(key, clazz)
                }

                else -> {
                    // Same split as getParcelableExtraCompat: the typed getter in the first
                    // branch, the untyped getter followed by Class.cast here.
                    @Suppress("DEPRECATION")
                    clazz.cast(
                        this.getParcelable<Parcelable?>(key)
                    )
                }
            }
        }

        fun <T: Parcelable> Bundle.getParcelableArrayListCompat(
            key: String,
            clazz: Class<T>,
        ): ArrayList<T>? {
            checkNotParcelableEnum(clazz)

            return when {
                isAndroid14OrLater() -> {
                    this.getParcelableArrayList(key, clazz)
                }

                else -> {
                    // The untyped list is returned without checking its elements; in this branch
                    // clazz serves only the ModeProvider check.
                    @Suppress("DEPRECATION")
                    this.getParcelableArrayList(key)
                }
            }
        }

        /**
         * Saturates instead of wrapping: 3_000_000_000 becomes 2147483647, -3_000_000_000 becomes
         * -2147483648, and 42 stays 42, whereas plain toInt would turn 3_000_000_000 into
         * -1294967296.
         */
        fun Long.clampToInt(
        ): Int = when {
            this > Int.MAX_VALUE -> Int.MAX_VALUE
            this < Int.MIN_VALUE -> Int.MIN_VALUE
            else -> this.toInt()
        }

        @JvmStatic
        fun loadDrawable(context: Context, resId: Int): Drawable? {
            return O0.c().f(context, resId)
        }

        @JvmStatic
        fun Window.setLightStatusBar(light: Boolean) {
            when {
                // API 30 (R) and later go through WindowAppearance; older levels edit the decor
                // view's system UI flags directly.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                    WindowAppearance.setLightStatusBar(this, light)
                }

                else -> {
                    @Suppress("DEPRECATION")
                    run {
                        val decorView = decorView
                        // The current flags are read first so every other system UI bit already
                        // set is written back unchanged.
                        var flags = decorView.systemUiVisibility

                        // Light-status-bar flag: set for a light bar, cleared for a dark one
                        flags = if (light) {
                            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        } else {
                            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                        }
                        decorView.systemUiVisibility = flags
                    }
                }
            }
        }

        fun addSuppressedCompat(
            throwable: Throwable,
            exception: Throwable
        ) {
            try {
                // Looked up by reflection; any exception from the lookup or the invocation is
                // swallowed, so the call may add nothing.
                val method = Throwable::class.java.getDeclaredMethod(
                    "addSuppressed",
                    Throwable::class.java
                )

                method.invoke(throwable, exception)
            } catch (e: java.lang.Exception) {
                // ignore
            }
        }

        fun isLogcatEnabled(
            context: Context
        ): Boolean {
            // A value cached by an earlier successful read is returned without querying the
            // package manager.
            val value = logcatEnabled
            when {
                value != null -> return value

                else -> {
                    try {
                        // metaData is null when the application declares no meta-data, which
                        // surfaces as the NullPointerException caught below; a missing key yields
                        // the default false.
                        context.packageManager.getApplicationInfo(
                            context.packageName,
                            PackageManager.GET_META_DATA
                        ).metaData.getBoolean(
                            "firebase_performance_logcat_enabled",
                            false
                        ).also {
                            // This is the only place the flag is cached, and the return exits
                            // isLogcatEnabled from inside also.
                            logcatEnabled = it
                            return it
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        // Failures are reported but not cached, so this call returns false and the
                        // next one repeats the lookup.
                        Logger2.getInstance()
                            .report()
                    } catch (e: NullPointerException) {
                        Logger2.getInstance()
                            .report()
                    }
                }
            }

            return false
        }

        /**
         * Uses Trace.isEnabled while no reflective method is cached; if that call is missing
         * (NoSuchMethodError or NoClassDefFoundError), falls back to TRACE_TAG_APP and
         * isTagEnabled(long) through reflection.
         */
        fun isTraceEnabled(): Boolean {
            var enabled = false

            try {
                if (isTagEnabledMethod == null) {
                    return Trace.isEnabled()
                }
            } catch (e: NoSuchMethodError) {
                // fall back to reflection
            } catch (e: NoClassDefFoundError) {
                // fall back to reflection
            }

            try {
                if (isTagEnabledMethod == null) {
                    // Field and method are static, hence the null receivers in getLong and invoke;
                    // if getField succeeds but getMethod throws, the method stays null and the
                    // lookup repeats on the next call.
                    traceTagValue = Trace::class.java
                        .getField("TRACE_TAG_APP")
                        .getLong(null)

                    isTagEnabledMethod = Trace::class.java
                        .getMethod(
                            "isTagEnabled",
                            java.lang.Long.TYPE
                        )
                }

                enabled = isTagEnabledMethod!!.invoke(
                    null,
                    traceTagValue
                ) as Boolean
            } catch (e: java.lang.Exception) {
                // Only errors thrown inside isTagEnabled propagate, unchanged when they are
                // RuntimeExceptions and wrapped otherwise; lookup failures such as a missing field
                // leave enabled false.
                if (e is InvocationTargetException) {
                    throw when (val cause = e.cause) {
                        is RuntimeException -> cause
                        else -> RuntimeException(cause)
                    }
                }
            }

            return enabled
        }

        /**
         * Requires TimeoutNode.head to be set (the !! throws otherwise) and the caller to hold the
         * lock owning TimeoutNode.condition, as Condition.await demands. Null means nothing has
         * expired yet and the caller should call again; head itself means the list stayed empty
         * for the idle period; any other node has expired and is already unlinked.
         */
        @Throws(InterruptedException::class)
        fun awaitTimeout(): TimeoutNode? {
            val head = TimeoutNode.head!!
            val currentNode = head.next

            return when {
                currentNode == null -> {
                    val startNanos = System.nanoTime()

                    // await releases the lock while waiting and may return early on a signal,
                    // which is why the list and elapsed time are checked again afterwards.
                    TimeoutNode.condition.await(
                        TimeoutNode.awaitMillis,
                        TimeUnit.MILLISECONDS
                    )

                    when {
                        // head is returned only if no node arrived during the wait and at least
                        // awaitNanos passed; a node added meanwhile, or an early wake-up, gives
                        // null.
                        TimeoutNode.head!!.next == null
                                && System.nanoTime() - startNanos >= TimeoutNode.awaitNanos -> {
                            TimeoutNode.head
                        }

                        else -> null
                    }
                }

                else -> {
                    val now = System.nanoTime()
                    // Only head.next is examined. Example: a deadline 5_000_000 ns ahead waits up
                    // to about 5 ms and returns null, while one already passed (waitNanos at most
                    // 0) is unlinked and returned.
                    val waitNanos = currentNode.deadlineNanos - now

                    when {
                        waitNanos > 0L -> {
                            TimeoutNode.condition.await(
                                waitNanos,
                                TimeUnit.NANOSECONDS
                            )

                            null
                        }

                        else -> {
                            TimeoutNode.head!!.next = currentNode.next
                            currentNode.next = null
                            currentNode
                        }
                    }
                }
            }
        }

        /**
         * A node carrying its own priority is rejected first; otherwise only empty, double, string
         * and long nodes pass.
         */
        fun isValidPriority(
            node: Node
        ): Boolean =
            node.getPriority().isEmpty() && (
                    node.isEmpty()
                            || node is DoubleNode
                            || node is StringNode
                            || node is LongNode
                    )

        fun parseNode(
            path: Path2?,
            value: Any?
        ): Node {
            var node = MetricKey.toNode(
                value,
                EventType.DEFAULT
            )

            // A DeferredValueNode is replaced by a DoubleNode of its value before validation, so
            // it is checked and returned as a double.
            if (node is DeferredValueNode) {
                node = DoubleNode(
                    (node as DeferredValueNode).value
                        .toDouble(),
                    EventType.DEFAULT
                )
            }

            return if (
                isValidPriority(
                    node
                )
            ) {
                node
            } else {
                val sb = StringBuilder()

                // A null path starts the message with Node; otherwise the path's string form
                // appears in single quotes, as in Path 'x' contains invalid priority.
                sb.append(
                    when (path) {
                        null -> "Node"
                        else -> "Path '$path'"
                    }
                )

                throw DatabaseException(
                    sb.append(
                        " contains invalid priority: " +
                                "Must be a string, double, ServerValue, or null"
                    ).toString()
                )
            }
        }

        /**
         * count 3 appends ?,?,? with commas only between marks; 0 or any negative count appends
         * nothing.
         */
        fun StringBuilder.appendPlaceholders(count: Int) {
            for (index in 0 until count) {
                append("?")

                if (index < count - 1) {
                    append(",")
                }
            }
        }

        /**
         * API 24 (N) and later pass the string yMMMd to i.b, older levels pass EXTENDED_FORMAT to
         * i.f; both then format a Date built from timeInMillis.
         */
        fun formatYearMonthDay(
            timeInMillis: Long,
            locale: Locale
        ): String = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                i.b("yMMMd", locale).format(Date(timeInMillis))
            }

            else -> {
                i.f(EXTENDED_FORMAT, locale)
                    .format(Date(timeInMillis))
            }
        }

        fun formatMonthDay(
            timeInMillis: Long,
            locale: Locale
        ): String = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                i.b("MMMd", locale).format(Date(timeInMillis))
            }

            else -> {
                // The cast throws ClassCastException if i.f returns anything other than a
                // SimpleDateFormat, and applyPattern below changes this object's pattern in place.
                val pattern = i.f(EXTENDED_FORMAT, locale) as SimpleDateFormat

                val originalPattern = pattern.toPattern()
                var newPattern: String = originalPattern

                // Strip the year part of the pattern together with its separators
                val yearFirst = i.a(1, 0, newPattern, "yY")

                // An index at or past the pattern length counts as not found, so a pattern without
                // y or Y is applied unchanged.
                if (yearFirst < newPattern.length) {
                    val dayFirst = i.a(1, yearFirst, newPattern, "EMd")

                    // The stop characters for the backward search include a comma only when
                    // dayFirst lies inside the pattern.
                    val elementLength = when {
                        dayFirst < newPattern.length -> "EMd,"
                        else -> "EMd"
                    }

                    val yearLast = i.a(-1, yearFirst, newPattern, elementLength)

                    // replace swaps every occurrence of that substring for a space and trim
                    // removes edge spaces; substring throws StringIndexOutOfBoundsException unless
                    // yearLast + 1 is at most dayFirst and dayFirst at most the length.
                    newPattern = newPattern.replace(
                        newPattern.substring(yearLast + 1, dayFirst),
                        " "
                    ).trim()
                }

                pattern.applyPattern(newPattern)

                pattern.format(Date(timeInMillis))
            }
        }

        /**
         * Only YEAR is compared, between the Calendar from i.g() and one from i.h(null) set to
         * this instant; the default locale is read at call time.
         */
        fun Long.formatSingleDate(): String {
            val todayCalendar = i.g()
            val selectedCalendar = i.h(null).also {
                it.setTimeInMillis(this)
            }

            return when {
                todayCalendar[Calendar.YEAR] == selectedCalendar[Calendar.YEAR] -> {
                    formatMonthDay(this, Locale.getDefault())
                }

                else -> {
                    formatYearMonthDay(this, Locale.getDefault())
                }
            }
        }

        /**
         * Both null gives (null, null); one null formats the other alone with formatSingleDate.
         * With both set: a shared current year uses formatMonthDay for both, another shared year
         * uses formatMonthDay then formatYearMonthDay, and different years use formatYearMonthDay
         * for both.
         */
        fun formatDateRange(
            startTime: Long?,
            endTime: Long?,
        ): Pair2<String?, String?> {
            val date1: String?
            val date2: String?

            when {
                startTime == null && endTime == null -> {
                    date2 = null
                    date1 = date2
                }

                startTime == null -> {
                    date1 = null
                    // endTime is non-null here because the both-null case is matched first.
                    date2 = endTime!!.formatSingleDate()
                }

                endTime == null -> {
                    date1 = startTime.formatSingleDate()
                    date2 = null
                }

                else -> {
                    // Today's Calendar and the two set from startTime and endTime are compared
                    // only by YEAR.
                    val todayCalendar = i.g()
                    val startCalendar = i.h(null).also {
                        it.setTimeInMillis(
                            startTime
                        )
                    }
                    val endCalendar = i.h(null).also {
                        it.setTimeInMillis(
                            endTime
                        )
                    }

                    when {
                        startCalendar[Calendar.YEAR] == endCalendar[Calendar.YEAR] -> {
                            when {
                                startCalendar[Calendar.YEAR] == todayCalendar[Calendar.YEAR] -> {
                                    date1 = formatMonthDay(startTime, Locale.getDefault())
                                    date2 = formatMonthDay(endTime, Locale.getDefault())
                                }

                                else -> {
                                    date1 = formatMonthDay(startTime, Locale.getDefault())
                                    date2 = formatYearMonthDay(endTime, Locale.getDefault())
                                }
                            }
                        }

                        else -> {
                            date1 = formatYearMonthDay(startTime, Locale.getDefault())
                            date2 = formatYearMonthDay(endTime, Locale.getDefault())
                        }
                    }
                }
            }

            // First holds the start text, second the end text; either may be null.
            return Pair2(date1, date2)
        }

        /**
         * Cipher suite and protocol are validated before any certificate is read: null values
         * raise IllegalStateException, while the two NULL_WITH_NULL_NULL names or a NONE protocol
         * raise IOException.
         */
        fun readHandshake(
            session: SSLSession
        ): Handshake {
            val cipherSuiteString = session.cipherSuite
            val cipherSuite =
                when (cipherSuiteString) {
                    null -> throw IllegalStateException("cipherSuite == null".toString())
                    "TLS_NULL_WITH_NULL_NULL" -> throw IOException("cipherSuite == $cipherSuiteString")
                    "SSL_NULL_WITH_NULL_NULL" -> throw IOException("cipherSuite == $cipherSuiteString")
                    else ->
                        CipherSuite.fromName(cipherSuiteString)
                }

            val protocol = session.protocol

            val tlsVersion = when {
                protocol == null -> throw IllegalStateException("tlsVersion == null".toString())

                "NONE" == protocol -> throw IOException("tlsVersion == NONE")

                else ->
                    CastFailure.tlsVersionOf(protocol)
            }

            // An unverified peer counts as having no certificates; a present array is copied and
            // wrapped by CertificateUtils.immutableListOf, and an absent one becomes an empty
            // list.
            val peerCertificates: List<Certificate> = try {
                session.peerCertificates
            } catch (e: SSLPeerUnverifiedException) {
                null
            }.let {
                when {
                    it != null -> it.copyOf()
                    else -> null
                }
            }?.let {
                CertificateUtils.immutableListOf(*it)
            } ?: emptyList()

            // Local certificates take the same copy-or-empty path, with no exception caught.
            val localCertificates = session.localCertificates.let {
                when {
                    it != null -> it.copyOf()
                    else -> null
                }
            }?.let {
                CertificateUtils.immutableListOf(*it)
            } ?: emptyList()

            // Peer certificates are computed before construction, so the lambda only returns the
            // list captured above.
            return Handshake(
                tlsVersion,
                cipherSuite,
                localCertificates
            ) { peerCertificates }
        }

        /**
         * Passed to i.f by both pre-N fallbacks, in formatYearMonthDay and formatMonthDay, so
         * changing it affects both.
         */
        private const val EXTENDED_FORMAT = 2
    }
}
