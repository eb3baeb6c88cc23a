/*
 * Rendering helpers. getState returns the lazily held PersistentNotificationManager instance.
 * formatSummary builds a one-line summary ending with the forecast time. renderTextBitmap cuts the
 * unit off a temperature string and draws the rest as white bold text on a transparent bitmap
 * sized to the text.
 */
package pl.bralavia.funnyweather

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.format.DateFormat
import android.util.TypedValue
import kotlinx.coroutines.coroutineScope
import app.platform.isAndroid9OrLater
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object WidgetRenderUtils {

    fun getState(): PersistentNotificationManager {
        return PersistentNotificationManager.lazyHolder.value
    }

    fun formatSummary(summaryFormatted: String, temperature: String, forecastGeneratedAt: Long): String {
        val locale = Locale.getDefault()
        // The skeleton jj uses the locale's preferred hour cycle. The result reads like "Sunny ·
        // 21° · 14:05", or with a 12-hour time such as 2:05 PM.
        val format = DateFormat.getBestDateTimePattern(locale, "jj:mm")
        val formatter = SimpleDateFormat(format, locale)
            .apply { timeZone = TimeZone.getDefault() }
        val dateStr = formatter.format(forecastGeneratedAt)
        return "$summaryFormatted · $temperature · $dateStr"
    }

    suspend fun renderTextBitmap(
        t: String,
        context: Context
    ): Bitmap {
        // Drop the temperature unit suffix
        val text = t
            .let {
                // Cuts at the first 'C', or if there is none at the first 'F', keeping what comes
                // before it; "21°C" becomes "21°". Any other C or F in the text also causes a cut.
                val cIndex = t.indexOf('C')
                if (cIndex >= 0) {
                    t.substring(0, cIndex)
                } else {
                    val fIndex = t.indexOf('F')
                    if (fIndex >= 0) {
                        t.substring(0, fIndex)
                    } else t
                }
            }

        val p = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                hinting = Paint.HINTING_ON
                // Before Android 9 the typeface comes from BoldTypefaceLambda run in a
                // coroutineScope. Both paths create a bold variant of the default bold face.
                typeface = if (isAndroid9OrLater())
                    Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
                else coroutineScope(BoldTypefaceLambda())
                // The horizontal squeeze grows with length as 1 - (n-1)*0.07 and is floored at
                // 0.7. Three characters give 0.86, five give 0.72, and six give 0.65, which is
                // raised to 0.7.
                textScaleX = ((1f
                        - (text.length - 1) * (7f / 100f))).let {
                    if (it < 0.7f) {
                        0.7f
                    } else it
                }

                color = Color.WHITE
                // 32 sp is converted to pixels and truncated to a whole number.
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32f, context.resources.displayMetrics).toInt().toFloat()
                textAlign = Paint.Align.LEFT
            }

        // ascent is negative, so its negation is the baseline's distance from the top edge.
        val baseline = -p.ascent()
        val w = p.measureText(text)
        // The height covers ascent plus descent. The extra pixel here, and the one in the width,
        // make up for truncating to Int.
        val height = (baseline + p.descent()).toInt() + 1

        val width = (w.toInt() + 1)

        // A new ARGB_8888 bitmap starts fully transparent, so only the text pixels are colored.
        val bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bm)

        canvas.drawText(text, 0f, baseline, p)
        return bm
    }
}
