/*
 * Summary row whose content view is a progress indicator recolored from the theme. Type 0 casts
 * the content to a circular indicator, gives it a transparent track (color 0) and uses the
 * recyclerText color for the indicator. Every other type casts it to a linear indicator and passes
 * it to ProgressColors. A content view of another class throws ClassCastException.
 */
package app.dialog

import android.content.Context
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import app.theme.AppColors
import app.theme.ColorSetter
import app.util.ProgressColors
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.progressindicator.LinearProgressIndicator

internal class ColoredProgressView(
    context: Context,
    @LayoutRes contentLayoutId: Int,
    @IdRes contentId: Int,
    private val indicatorType: Int,
) : SummaryRow(context, contentLayoutId, contentId),
    ColorSetter {

    override fun setColors(colors: AppColors) {
        when (indicatorType) {
            0 -> {
                val progress = contentView as CircularProgressIndicator
                progress.setTrackColor(0)
                progress.setIndicatorColor(colors.recyclerText)
            }
            else -> ProgressColors.applyProgressColors(contentView as LinearProgressIndicator, colors)
        }
    }
}
