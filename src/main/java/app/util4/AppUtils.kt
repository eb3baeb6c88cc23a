/*
 * Groups helpers for a UI layer: color math on HSV value and on luminance, dp and window-inset
 * measurements, drawable tinting, Bundle and Parcel storage of enum ordinals, and text formatting
 * and parsing of times. The date formatters share toDateParts, which fills a Calendar and returns
 * zero-padded string fields along with the Calendar itself, so callers can still read
 * milliseconds. formatDuration splits a millisecond count into descending units through
 * appendDurationPart, which consumes part of a shared MutableLong on each call. parseIsoTimestamp
 * works the other way, turning a fixed-order date-time string into epoch milliseconds.
 */
package app.util4

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcel
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import app.cache.EnumList
import checks.Checks
import app.numeric.MutableLong
import app.platform.isAndroid11OrLater
import app.work.CoroutineLauncher
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.enums.EnumEntries
import kotlin.math.pow
import kotlin.math.roundToInt

internal object AppUtils
{
    // Multiplies the HSV value by percent after raising any value below 0.21 to 0.21, so
    // near-black colors still change: black becomes V 0.21 × 1.5 = 0.315 for percent 1.5.
    // HSVToColor(hsv) rebuilds the color fully opaque, so the input alpha is not kept. A percent
    // of exactly 1 returns the color untouched and skips the clamp.
    fun scaleBrightness(percent: Float, color: Int): Int
    {
        if (percent != 1.0f)
        {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)

            if (hsv[2] < 0.21f)
                hsv[2] = 0.21f

            hsv[2] *= percent
            return Color.HSVToColor(hsv)
        }

        return color
    }

    // Converts using the display density and truncates toward zero, so 3 dp at density 1.5 (4.5
    // px) gives 4.
    fun dpToPx(context: Context, dp: Int): Int =
            TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    dp.toFloat(),
                    context.resources.displayMetrics
            ).toInt()

    // Divides the HSV value by percent, the inverse of scaling by it. Unlike scaleBrightness there
    // is no lower clamp, so black stays black, and the result is rebuilt fully opaque.
    fun lightenColor(percent: Float, color: Int): Int
    {
        if (percent != 1.0f)
        {
            val hsv = FloatArray(3)
            Color.colorToHSV(color, hsv)
            hsv[2] /= percent
            return Color.HSVToColor(hsv)
        }

        return color
    }

    // Sets the instant before the zone; the Calendar keeps the instant and recomputes its fields
    // for tz, or for the default zone when tz is null. Month is shifted from the Calendar's
    // zero-based value. Every field except the year is padded to two digits and the year to four,
    // so year 987 becomes "0987". The Calendar is returned as well so callers can read fields that
    // are not copied into strings.
    fun toDateParts(timeStamp: Long, tz: TimeZone?): DateTimeIntermediate
    {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeStamp

        if (tz != null)
            cal.timeZone = tz

        var month = (cal.get(Calendar.MONTH) + 1).toString()
        if (month.length == 1)
            month = "0$month"

        var day = cal.get(Calendar.DAY_OF_MONTH).toString()
        if (day.length == 1)
            day = "0$day"

        var year = cal.get(Calendar.YEAR).toString()
        while (year.length < 4)
            year = "0$year"

        val date = DateIntermediate(year, month, day)

        var hour = cal.get(Calendar.HOUR_OF_DAY).toString()
        if (hour.length == 1)
            hour = "0$hour"

        var minute = cal.get(Calendar.MINUTE).toString()
        if (minute.length == 1)
            minute = "0$minute"

        var second = cal.get(Calendar.SECOND).toString()
        if (second.length == 1)
            second = "0$second"

        val time = TimeIntermediate(hour, minute, second)
        return DateTimeIntermediate(date, time, cal)
    }

    // The pattern is a skeleton, so formatDate may reorder it for the locale. Replacing ", " with
    // one newline only takes effect when the localized result still contains that separator.
    fun formatTimestamp(timeStamp: Long, tz: TimeZone?, loc: Locale?, use24Hour: Boolean, insertDoubleNewLine: Boolean): String
    {
        val pattern =
            if (use24Hour)
                "HH:mm, dd.MM"
            else
                "hh:mm a, dd.MM"

        var formatted = formatDate(timeStamp, tz, loc, pattern)

        if (insertDoubleNewLine)
            formatted = formatted.replace(", ", "\n")

        return formatted
    }

    // Produces year.month.day hour:minute:second:millis, with milliseconds padded to three digits,
    // so 7 ms prints as 007. The !! assertions rely on toDateParts always filling date, time and
    // calendar.
    fun formatLogTimestamp(timestamp: Long, tz: TimeZone?): String
    {
        val dateParts = toDateParts(timestamp, tz)
        val (year, month, day) = dateParts.date!!
        val (hour, minute, second) = dateParts.time!!
        val millis = dateParts.calendar!![Calendar.MILLISECOND]

        val millisString = StringBuilder(millis.toString())
        while (millisString.length < 3)
            millisString.insert(0, '0')

        return StringBuilder(year)
                .append('.')
                .append(month)
                .append('.')
                .append(day)
                .append(' ')
                .append(hour)
                .append(':')
                .append(minute)
                .append(':')
                .append(second)
                .append(':')
                .append(millisString)
                .toString()
    }

    // Uses the same layout as formatLogTimestamp without milliseconds. The zone id in parentheses
    // is appended only when tz is given; a null tz formats in the default zone with no suffix.
    fun formatDateTimeWithZone(timestamp: Long, tz: TimeZone?): String
    {
        val dateParts = toDateParts(timestamp, tz)
        val (year, month, day) = dateParts.date!!
        val (hour, minute, second) = dateParts.time!!

        val zone =
            if (tz != null)
                " (" + tz.id + ')'
            else
                ""

        return StringBuilder(year)
                .append('.')
                .append(month)
                .append('.')
                .append(day)
                .append(' ')
                .append(hour)
                .append(':')
                .append(minute)
                .append(':')
                .append(second)
                .append(zone)
                .toString()
    }

    // Renders time milliseconds plus nanoOffset nanoseconds as comma-separated parts in descending
    // units, each number joined to its unit by a non-breaking space; for example, 3723004 gives "1
    // h, 2 min, 3 s, 4 ms". The sign is taken from time, or from nanoOffset when time is 0, and
    // printed once as a leading minus, followed by magnitudes. shortMode drops the nanoseconds and
    // prints a single rounded part.
    fun formatDuration(time: Long, nanoOffset: Long = 0, shortMode: Boolean = false): String
    {
        var nanos = nanoOffset
        var negative = 0

        if (time < 0 || time == 0L && nanos < 0)
            negative = 1

        if (shortMode)
            nanos = 0

        // Whole milliseconds inside nanos move into millis. TimeUnit truncates toward zero, so
        // -300000 ns contributes 0 ms.
        val msFromNanos =
            if (nanos != 0L)
                TimeUnit.NANOSECONDS.toMillis(nanos)
            else
                0L

        var millis = time + msFromNanos

        if (nanos != 0L)
            nanos -= TimeUnit.MILLISECONDS.toNanos(msFromNanos)

        // Borrows a millisecond when the nanosecond remainder is negative against a positive
        // total: time 5 with nanoOffset -300000 becomes 4 ms and 700000 ns, printed as "4 ms, 700
        // µs".
        if (nanos < 0 && millis > 0)
        {
            millis--
            nanos += TimeUnit.MILLISECONDS.toNanos(1)
        }

        val str = StringBuilder(8)

        if (millis < 0)
            millis = -millis

        if (nanos < 0)
            nanos = -nanos

        if (negative != 0)
            str.append('-')

        // Acts as a shared cursor that appendDurationPart decrements, so each pass of the loop
        // below picks the largest unit that still fits the remainder.
        var remainingMillis = MutableLong()
        remainingMillis.value = millis

        // Gdy zostały same nanosekundy, część milisekundowa jest pomijana.
        if (nanos == 0L || millis != 0L)
        {
            // A do-while, so a zero total still prints "0 ms". In shortMode appendDurationPart
            // clears the remainder, so only the largest unit is printed; 3723004 ms is 1.034 h and
            // gives "1 h".
            do
            {
                if (remainingMillis.value < 1000)
                {
                    str.append(remainingMillis.value)
                            .append("\u00A0ms")

                    remainingMillis.value = 0
                }
                else
                    if (remainingMillis.value < 60000)
                        appendDurationPart(remainingMillis, str, shortMode, 1000L, "s")
                    else
                        if (remainingMillis.value < 3600000)
                            appendDurationPart(remainingMillis, str, shortMode, 60000L, "min")
                        else
                            if (remainingMillis.value < 3600000L * 24)
                                appendDurationPart(remainingMillis, str, shortMode, 3600000L, "h")
                            else
                                appendDurationPart(remainingMillis, str, shortMode, 3600000L * 24, "d")

                if (remainingMillis.value > 0)
                    str.append(", ")
            }
            while (remainingMillis.value > 0)
        }

        // Here nanos is below 1000000, so microseconds never exceed 999 and no larger unit is
        // needed; 1500 ns prints as "1 µs, 500 ns". shortMode has already zeroed nanos, so this
        // block is skipped there.
        if (nanos != 0L)
        {
            if (millis != 0L)
                str.append(", ")

            remainingMillis.value = nanos

            do
            {
                if (remainingMillis.value < 1000)
                {
                    str.append(remainingMillis.value)
                            .append("\u00A0ns")

                    remainingMillis.value = 0
                }
                else
                    appendDurationPart(remainingMillis, str, false, 1000, "\u03BCs")

                if (remainingMillis.value > 0)
                    str.append(", ")
            }
            while (remainingMillis.value > 0)
        }

        return str.toString()
    }

    // Turns the pattern into the locale's best pattern for those fields before formatting, using
    // the default locale when none is given. A new SimpleDateFormat is built on each call and only
    // receives tz when it is non-null.
    fun formatDate(timestamp: Long, tz: TimeZone?, locale: Locale?, pattern: String): String
    {
        val loc = locale ?: Locale.getDefault()
        val best = android.text.format.DateFormat.getBestDateTimePattern(loc, pattern)
        val formatter = SimpleDateFormat(best, loc)

        if (tz != null)
            formatter.timeZone = tz

        return formatter.format(Date(timestamp))
    }

    // Appends one count-and-unit part. Normally count is the truncated quotient, and only count
    // whole units are subtracted, leaving the rest for the next smaller unit. In shortMode the
    // quotient goes through AppUtils2.roundHalfUp and the remainder is set to 0, which ends the
    // caller's loop.
    private fun appendDurationPart(remainingTime: MutableLong, str: StringBuilder, shortMode: Boolean, unitInMillis: Long, unitStr: String)
    {
        val count =
            if (shortMode)
                AppUtils2.roundHalfUp(remainingTime.value / unitInMillis.toDouble(), 0).toLong()
            else
                remainingTime.value / unitInMillis

        if (shortMode)
            remainingTime.value = 0
        else
            remainingTime.value -= unitInMillis * count

        str.append(count)
                .append('\u00A0')
                .append(unitStr)
    }

    /**
     * Zwraca obiekt zawierający klucz; tablica źródłowa jest po użyciu zerowana.
     */
    fun createSeedKey(): CharBuffer
    {
        val key = "PLACEHOLDER__KEY".toCharArray()

        return CharBuffer(key).also {
            Arrays.fill(key, '\u0000')
        }
    }

    // Waits at least one frame before reading sizes, then keeps suspending frame by frame until
    // both measured dimensions are non-zero. A view that stays unmeasured or zero-sized keeps this
    // call suspended.
    suspend fun measureView(view: View): ViewDimensions
    {
        CoroutineLauncher.awaitFrame()
        while (view.measuredWidth == 0 || view.measuredHeight == 0)
            CoroutineLauncher.awaitFrame()

        return ViewDimensions(view.measuredWidth, view.measuredHeight)
    }

    // On Android 11 and later, reads the bottom navigation-bar inset of the current window; it is
    // 0 when no bar is visible, and only the bottom edge is read, so a side bar also gives 0.
    // Earlier versions read the platform dimension resource, a fixed value that does not depend on
    // whether a bar is shown, or return 0 when that resource id is not found.
    fun getNavigationBarHeight(context: Context): Int
    {
        return if (isAndroid11OrLater())
            (ContextCompat.getSystemService(context, WindowManager::class.java)
                    ?: Checks.missingSystemService(context, WindowManager::class.java))
                    .currentWindowMetrics
                    .windowInsets
                    .getInsets(WindowInsets.Type.navigationBars())
                    .bottom
        else
            context.resources
                    .run {
                        val resId = getIdentifier("navigation_bar_height", "dimen", "android")

                        if (resId == 0)
                            0
                        else
                            getDimensionPixelSize(resId)
                    }
    }

    // Reads the int written by saveEnum, defaulting to -1 for an absent key. A RuntimeException
    // from the read is passed to ReflectionTypes.reportError and also treated as -1. A
    // non-negative index selects entries[index], which is cast to ModeProvider.
    fun Bundle.restoreEnum(key: String, entries: EnumEntries<*>): ModeProvider
    {
        val index =
            try
            {
                getInt(key, -1)
            }
            catch (e: RuntimeException)
            {
                ReflectionTypes.reportError(e)
                -1
            }

        val member =
            if (index < 0)
                null
            else
                entries[index] as ModeProvider

        return member!!
    }

    // On Android 11 and later, asks the current window insets whether navigation bars are visible.
    // Before that, it compares the app-usable display size with the real size and treats a
    // shortfall on either axis as a bar.
    fun hasNavigationBar(context: Context): Boolean =
            (ContextCompat.getSystemService(context, WindowManager::class.java)
                    ?: Checks.missingSystemService(context, WindowManager::class.java))
                    .run {
                        if (isAndroid11OrLater())
                            currentWindowMetrics.windowInsets.isVisible(WindowInsets.Type.navigationBars())
                        else
                        {
                            val realMetrics = Point()
                            val metrics = Point()

                            with(defaultDisplay)
                            {
                                getSize(metrics)
                                getRealSize(realMetrics)
                            }

                            metrics.x < realMetrics.x || metrics.y < realMetrics.y
                        }
                    }

    // Transparent (color 0) counts as dark; otherwise luminance below 0.4 does, so mid gray
    // 128,128,128, with luminance about 0.216, is dark.
    fun isDarkColor(color: Int): Boolean = color == Color.TRANSPARENT || luminance(color) < 0.4f

    fun isPortrait(context: Context): Boolean =
            context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    private const val sRGBMagic = 0.03928
    private const val sRGBDivisor1 = 12.92
    private const val sRGBDivisor2 = 1.055
    private const val sRGBShift = 0.055
    private const val sRGBPow = 2.4

    // Linearizes each 0–255 channel, using a linear segment below 0.03928 and a 2.4 power curve
    // above it. It then weights red, green and blue by 0.2126, 0.7152 and 0.0722, giving 0 for
    // black and 1 for white; alpha is ignored.
    private fun luminance(color: Int): Float
    {
        fun Double.sRGB() =
                if (this < sRGBMagic)
                    this / sRGBDivisor1
                else
                    ((this + sRGBShift) / sRGBDivisor2).pow(sRGBPow)

        return (0.2126 * (Color.red(color) / 255.0).sRGB() +
                0.7152 * (Color.green(color) / 255.0).sRGB() +
                0.0722 * (Color.blue(color) / 255.0).sRGB()).toFloat()
    }

    // Stores the ordinal of member.mode, not of member itself, or -1 when member or its mode is
    // null. restoreEnum indexes its entries with this value, so both sides must use the same
    // ordinal order.
    fun saveEnum(bundle: Bundle, key: String, member: ModeProvider?)
    {
        val value = member?.mode?.ordinal ?: -1
        bundle.putInt(key, value)
    }

    // The index is not range-checked, so a value outside entries makes the list access throw, and
    // each element must implement ModeProvider for the cast to succeed.
    fun Parcel.readEnum(entries: EnumEntries<*>): ModeProvider =
            entries[readInt()] as ModeProvider

    // Expects a non-negative count followed by that many ordinals and appends them to list without
    // clearing it. A count of 0 reads nothing because 1..0 is empty.
    @Suppress("UNCHECKED_CAST")
    fun <E : Enum<E>> Parcel.readEnumList(list: EnumList<E>, entries: EnumEntries<E>)
    {
        val listSize = readInt()
        if (listSize < 0) error("The parcelled list size is invalid: $listSize")

        for (i in 1..listSize)
            list.add(readEnum(entries) as E)
    }

    /**
     * Kolor jakiego oczekujesz, będzie finalnym kolorem przekształconego drawable'a, bez
     * polerowania w funkcji.
     */
    fun tintDrawable(dr: Drawable, color: Int)
    {
        // mutate() comes first so the color change does not spread to other drawables sharing the
        // same constant state. ColorDrawable and GradientDrawable get their fill replaced. A
        // DrawableWrapper is recursed into, or given a ColorDrawable when it wraps nothing, and
        // every other type falls back to setTint.
        dr.apply {
            mutate()

            if (this is ColorDrawable)
                this.color = color
            else if (this is DrawableWrapper)
            {
                val innerDrawable = this.drawable

                if (innerDrawable != null)
                    tintDrawable(innerDrawable, color)
                else
                    this.drawable = ColorDrawable(color)
            }
            else if (this is GradientDrawable)
                setColor(color)
            else
                setTint(color)
        }
    }

    // Returns Nothing, so calls can stand in when branches and expression positions without a
    // dummy value.
    private fun throwInvalidTimestamp(timestamp: String, type: Int): Nothing =
            throw IllegalArgumentException("Invalid timestamp: '$timestamp', timeType: $type", null)

    // percent is on a 0–100 scale and the alpha is rounded, so alpha 255 at 50 gives 127.5,
    // rounded to 128. The color channels are kept.
    fun scaleAlpha(percent: Float, color: Int) =
            Color.argb(
                    (Color.alpha(color) * (percent / 100)).roundToInt(),
                    Color.red(color), Color.green(color), Color.blue(color)
            )

    // Parses the fixed shape YYYY-MM-DDTHH:MM:SSZ into epoch milliseconds, using a Calendar built
    // on TimeZoneConstants.UTC_ZONE.wrapped. Digits build up in part; each separator checks its
    // position and stores the collected number into the field selected by type.
    fun parseIsoTimestamp(timestamp: String): Long
    {
        if (timestamp.isEmpty())
            throw IllegalArgumentException("Empty ISO timestamp")

        val part = StringBuilder(4)

        val gc = Calendar.getInstance(TimeZoneConstants.UTC_ZONE.wrapped)

        // Kolejna część znacznika: rok, miesiąc, dzień, godzina, minuta, sekunda.
        var type = 0

        // Separators are checked by position: '-' only ends year, month or day, 'T' only ends the
        // day, ':' only ends hour, minute or second, and 'Z' only ends the second. Any other
        // non-digit throws. Once six fields are stored, the remaining characters are ignored.
        for (ich in timestamp)
        {
            if (type > 5)
                break

            if (ich != '-' && ich != ':' && ich != 'T' && ich != 'Z')
            {
                if (ich.isDigit())
                    part.append(ich)
                else
                    throwInvalidTimestamp(timestamp, type)
            }
            else
            {
                when (ich)
                {
                    'T' ->
                        if (type != 2)
                            throwInvalidTimestamp(timestamp, type)

                    ':' ->
                        if (type < 3)
                            throwInvalidTimestamp(timestamp, type)

                    'Z' ->
                        if (type != 5)
                            throwInvalidTimestamp(timestamp, type)

                    '-' ->
                        if (type > 2)
                            throwInvalidTimestamp(timestamp, type)
                }

                // Two separators in a row leave part empty, and the resulting
                // NumberFormatException is rethrown as IllegalArgumentException with the same
                // message.
                val currentPart =
                        try
                        {
                            val str = part.toString()
                            str.toInt()
                        }
                        catch (e: NumberFormatException)
                        {
                            throw IllegalArgumentException(
                                    "Invalid timestamp: '$timestamp', timeType: $type",
                                    e
                            )
                        }

                // Month is stored zero-based, matching Calendar. Values are not range-checked
                // here, so with the default lenient Calendar a minute of 75 carries into the hour.
                when (type)
                {
                    0 -> gc.set(Calendar.YEAR, currentPart)
                    1 -> gc.set(Calendar.MONTH, currentPart - 1)
                    2 -> gc.set(Calendar.DATE, currentPart)
                    3 -> gc.set(Calendar.HOUR_OF_DAY, currentPart)
                    4 -> gc.set(Calendar.MINUTE, currentPart)
                    5 -> gc.set(Calendar.SECOND, currentPart)
                }

                type++
                part.clear()
            }
        }

        // Fewer than six separators, such as a string ending right after the seconds digits, leave
        // the seconds unstored and type at 5, so the string is rejected.
        if (type != 6)
            throwInvalidTimestamp(timestamp, type)

        // Calendar.getInstance starts from the current time, so its leftover milliseconds would
        // otherwise end up in the result.
        gc.set(Calendar.MILLISECOND, 0)
        return gc.timeInMillis
    }
}
