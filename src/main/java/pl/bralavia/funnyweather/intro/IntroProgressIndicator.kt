/*
 * Draws a horizontal row of dot ImageViews, tinting the dot at currentPos with selectedColor and
 * every other dot with unselectedColor. totalCount adds or removes dots at the end, currentPos
 * moves the highlight among the existing dots, and both refresh a content description, while the
 * dots themselves are hidden from accessibility. Dots are found by child index, so the layout must
 * hold no other children.
 */
package pl.bralavia.funnyweather.intro

import pl.bralavia.funnyweather.getFormattedString
import androidx.core.content.res.ResourcesCompat

import app.theme.AppColors
import app.theme.ColorSetter

import checks.Checks

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import kotlin.math.abs

import app.util4.AppUtils

import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.R

internal class IntroProgressIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ColorSetter {
    var currentPos: Int = 0
        set(value) {
            if (field == value) return

            // The check uses the current totalCount, so the count must be raised before moving to
            // a new last dot; with zero dots no change of position passes.
            if (value !in 0 until totalCount) {
                throw IllegalArgumentException("Invalid pos: $value, total count: $totalCount")
            }

            getDotView(field).setColorFilter(unselectedColor)
            getDotView(value).setColorFilter(selectedColor)

            field = value

            updateContentDescription()
        }
    var totalCount: Int = 0
        set(value) {
            if (field == value) return

            val prev = field
            // Keep the selected dot within the new range while the old dots still exist
            if (currentPos >= value) {
                // Example: shrinking from 5 dots to 3 with currentPos 4 selects index 2, and
                // shrinking to 0 selects index 0.
                currentPos = maxOf(value - 1, 0)
            }

            field = value
            updateContentDescription()

            // A positive delta appends dots after the existing ones and a negative one removes
            // dots from the end, so the remaining dots keep their tint.
            val delta = value - prev
            if (delta > 0) {
                for (i in 0 until delta) {
                    val img = ImageView(context)

                    val lp = generateDefaultLayoutParams().apply {
                        width = DOT_SIZE.toInt()
                        height = width
                        topMargin = MARGIN
                        bottomMargin = MARGIN
                        leftMargin = MARGIN
                        rightMargin = MARGIN
                    }

                    img.layoutParams = lp

                    val d = this.drawable
                    img.setImageDrawable(d)

                    // A new dot is highlighted only when prev + i equals currentPos, which happens
                    // only when growing from zero dots: prev 0, i 0, currentPos 0.
                    img.setColorFilter(
                        if (prev + i == currentPos) selectedColor
                        else unselectedColor
                    )

                    img.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
                    addView(img)
                }
            } else {
                for (i in 1..abs(delta)) {
                    removeViewAt(this.childCount - 1)
                }
            }
        }

    var unselectedColor = 0xff888888.toInt()
        set(value) {
            if (field == value) return
            field = value

            // The two loops cover indices below and above currentPos and skip the selected dot;
            // with no dots both ranges are empty.
            for (i in 0 until currentPos) {
                getDotView(i).setColorFilter(value)
            }
            for (i in currentPos + 1 until totalCount) {
                getDotView(i).setColorFilter(value)
            }
        }

    var selectedColor: Int = -0x1000000
        set(value) {
            if (field == value) return
            field = value

            if (totalCount > 0) {
                getDotView(currentPos).setColorFilter(value)
            }
        }

    /**
     * These must stay declared before the init block, because it may add dots in edit mode and
     * Kotlin runs initializers in declaration order.
     */
    private val DOT_SIZE = AppUtils.dpToPx(context, 8).toFloat()
    private val MARGIN = AppUtils.dpToPx(context, 8)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL

        // Layout editor preview with three dots and the middle one selected; totalCount is set
        // first so that position 1 passes the range check.
        if (isInEditMode) {
            selectedColor = 0xffffffff.toInt()
            totalCount = 3
            currentPos = 1
        }
    }

    private val drawable: Drawable
        get() {
            val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.selected_indicator, null)
            // A missing resource ends in Checks.failCast, never a null drawable.
            return drawable ?: Checks.failCast(Drawable::class.java, drawable)
        }

    private fun updateContentDescription() {
        // Passes the position 1-based, so the first of three dots yields 1 and 3.
        contentDescription = context.getFormattedString(R.string.intro_progress_indicator_content_formatted,
            currentPos + 1,
            totalCount
        )
    }

    override fun setColors(colors: AppColors) {
        val base = colors.appBar

        selectedColor = base
        unselectedColor = when {
            AppUtils.isDarkColor(base) -> AppUtils.scaleBrightness(2f, base)
            else -> AppUtils.lightenColor(2f, base)
        }
    }

    /**
     * getChildAt returns null outside 0 until childCount, so the cast fails for a bad index.
     */
    fun getDotView(i: Int): ImageView {
        return getChildAt(i) as ImageView
    }

}
