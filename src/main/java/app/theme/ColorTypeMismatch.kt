/*
 * Builds the illegibility warning for a color whose light or dark type does not suit the
 * background, choosing the dark-background or bright-background message and filling in the
 * counterpart's localized name; allowsApplyAnyway returns true for this case.
 */
package app.theme

import pl.bralavia.funnyweather.getFormattedString
import android.content.Context
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R

data class ColorTypeMismatch internal constructor(
    private val darkBackground: Boolean,
    private val counterpart: ColorNamer,
) : Illegibility() {
    override fun message(context: Context): String =
        if (darkBackground) {
            context.getFormattedString(R.string.illegibility_color_type_mismatch_warning_content_dark_bkg,
                counterpart.getName(context),
            )
        } else {
            context.getFormattedString(R.string.illegibility_color_type_mismatch_warning_content_bright_bkg,
                counterpart.getName(context),
            )
        }

    override fun allowsApplyAnyway() = true
}
