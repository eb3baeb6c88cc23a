package util

import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils

object WidgetColors {

    /**
     * [color] with its alpha replaced by [opacityPercent] (0–100, the widget opacity setting):
     * 60 gives alpha 153. Values outside 0–100 are clamped.
     */
    @JvmStatic
    @ColorInt
    fun withOpacity(opacityPercent: Int, @ColorInt color: Int): Int {
        val percent = opacityPercent.coerceIn(0, 100)
        return ColorUtils.setAlphaComponent(color, Math.round(percent * 255 / 100f))
    }
}
