/*
 * Builds the pieces of a weather notification. Subclasses supply the payload. renderToBitmap turns
 * an icon into a bitmap by inflating a small layout, tinting its circle with a theme colour and
 * drawing it off-screen. The companion helpers pick a temperature colour and write the
 * precipitation, cloud and wind detail lines. The theme colour is always resolved on the main
 * thread: a call from another thread posts the lookup there and blocks until it returns.
 */
package notification

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.common.WeatherColors
import app.theme.SharedPrefsStore
import app.theme.ThemeManager
import app.ui.PhenomenonResult
import app.weather.bundle.ConditionGroup
import app.weather.bundle.WeatherCondition
import app.weather.display.AlertType
import app.weather.display.Phenomenon
import pl.bralavia.funnyweather.getLocalizedString
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.LApplication
import weather.format.WeatherFormatUtils as NumberUtils
import java.util.concurrent.FutureTask

/**
 * A weather notification: subclasses build its [NotificationPayload] from the weather, with the
 * icon rendered into a bitmap by [renderToBitmap].
 */
abstract class WeatherNotificationTask(context: LApplication) {

    /**
     * renderToBitmap casts this to Context, so it must hold a Context by then, or the cast throws.
     */
    @JvmField
    var host: Any? = context

    abstract fun createModel(): NotificationPayload

    fun renderToBitmap(
        @DrawableRes iconRes: Int,
    ): Bitmap {
        // An iconRes of 0 means no icon was given, and it is replaced by a fixed fallback
        // drawable.
        val iconRes =
            if (iconRes != 0) {
                iconRes
            } else {
                2131230938
            }
        val host = host as Context


        // Because attachToRoot is true, inflate returns this throwaway FrameLayout with the
        // inflated layout inside, so v is the parent and its children are looked up through it.
        val parent: ViewGroup = FrameLayout(host)
        val v =
            LayoutInflater.from(host).inflate(2131558631, parent, true)

        val circ = v.findViewById<View>(2131362733)
        // On the main thread the colour is read directly; from any other thread the lookup is
        // handed to the main thread.
        val color: Int = if (Looper.myLooper() == Looper.getMainLooper()) {
            ThemeManager.DYNAMIC_BLUE.resolveColor(SharedPrefsStore.instance)
        } else {
            // Resolve the color on the main thread and wait for the result
            val task = FutureTask { ThemeManager.DYNAMIC_BLUE.resolveColor(SharedPrefsStore.instance) }
            // task.get blocks this thread until the main looper runs the task; if resolveColor
            // throws, the exception comes out of get as an ExecutionException.
            LApplication.mainHandler.post(task)
            // The loop waits again after every interrupt. An interrupt does not end the wait.
            var result: Int? = null
            while (result == null) {
                try {
                    result = task.get()
                } catch (e: InterruptedException) {
                }
            }
            result
        }
        circ.setBackgroundColor(color)

        val icon = v.findViewById<ImageView>(2131362732)
        icon.setImageResource(iconRes)

        // UNSPECIFIED specs let the view take its natural size. layout then places it at the
        // origin with that size, and the same size is used for the bitmap.
        v.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        v.layout(0, 0, v.measuredWidth, v.measuredHeight)

        // A new ARGB_8888 bitmap starts transparent, so any area the layout doesn't paint stays
        // see-through.
        val bm = Bitmap.createBitmap(
            v.measuredWidth,
            v.measuredHeight,
            Bitmap.Config.ARGB_8888
        )

        val bmCanvas = Canvas(bm)
        v.draw(bmCanvas)
        return bm

    }

    companion object {

        /**
         * With no holder the color depends only on the condition. With one, a hot or cold alert
         * overrides it with a fixed color, and the holder's owner must be a Phenomenon.
         */
        fun getTemperatureColor(cond: WeatherCondition?, holder: PhenomenonResult?): Int {
            return if (holder == null) {
                WeatherColors.colorRes(cond)
            } else {
                val id = (holder.owner as Phenomenon).type
                // Only HOT_TEMP and COLD_TEMP get fixed colours; any other alert type falls back
                // to the condition's colour, the same as a null holder.
                when (id) {
                    AlertType.HOT_TEMP -> {
                        2131099721
                    }
                    AlertType.COLD_TEMP -> {
                        2131099723
                    }
                    else -> {
                        WeatherColors.colorRes(cond)
                    }

                }
            }
        }

        fun buildDetailText(
            ctx: Context,
            model: LFWeather?,
            conditionGroup: ConditionGroup?,
        ): String? {
            // Returns null when an input is missing, when the group's raw value is missing, or for
            // OTHER.
            if (model == null || conditionGroup == null) return null

            // The when covers every ConditionGroup as an expression, so adding a group won't
            // compile until it gets a branch here.
            val text = when (conditionGroup) {

                ConditionGroup.CLOUD -> {
                    // Each branch checks the raw value for missing but prints the formatted one,
                    // e.g. raw.clouds is checked and cloudsFormatted is shown.
                    if (NumberUtils.isMissing(model.raw.clouds)) null
                    else nonBreakingSpaces(
                        "${ctx.getLocalizedString(R.string.cloud_cover)} ${ctx.getLocalizedString(R.string.average_short)}: ${model.cloudsFormatted}"
                    )
                }
                ConditionGroup.PRECIP -> {
                    if (NumberUtils.isMissing(model.raw.precipProbability)) null
                    else nonBreakingSpaces(
                        "${ctx.getLocalizedString(R.string.precip_probability)}: ${model.precipProbability}"
                    )
                }
                ConditionGroup.WIND -> {
                    if (NumberUtils.isMissing(model.raw.wind)) null
                    else nonBreakingSpaces(
                        "${ctx.getLocalizedString(R.string.wind)} ${ctx.getLocalizedString(R.string.max)}: ${model.windFormatted}"
                    )
                }

                ConditionGroup.OTHER -> {
                    null
                }
            }
            return text
        }

        /**
         * Replaces every whitespace character with a non-breaking space.
         */
        fun nonBreakingSpaces(string: String): String {
            // hasSpaces lets text without whitespace be returned as the same instance without a
            // copy. "Wind max: 5" comes back with both spaces as non-breaking ones, so it is not
            // wrapped at them.
            var hasSpaces = false
            val chars = string.toCharArray()

            for (i in chars.indices) {
                if (Character.isWhitespace(chars[i])) {
                    chars[i] = '\u00A0'
                    hasSpaces = true
                }
            }

            return if (hasSpaces) String(chars) else string
        }

    }
}
