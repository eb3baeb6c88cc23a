/*
 * Tints a progress bar: the indicator takes the recycler text colour, and the track takes a paler
 * version of it with its brightness shifted.
 */
package app.util

import android.graphics.Color
import app.theme.AppColors
import com.google.android.material.progressindicator.LinearProgressIndicator

/** Tints progress indicators from the app's colour scheme. */
object ProgressColors {

    @JvmStatic
    fun applyProgressColors(indicator: LinearProgressIndicator, colors: AppColors) {
        val target = FloatArray(3)
        Color.colorToHSV(colors.recyclerText, target)
        val stretch = 1.8f
        val compression = 0.4f
        target[1] *= compression
        // Brightness above 0.9 is halved (0.95 gives 0.475); lower brightness grows 1.8 times (0.3
        // gives 0.54).
        target[2] =
            if (target[2] > 0.9f) target[2] * 0.5f else target[2] *  stretch
        indicator.trackColor = Color.HSVToColor(target)
        indicator.setIndicatorColor(colors.recyclerText)
    }
}
