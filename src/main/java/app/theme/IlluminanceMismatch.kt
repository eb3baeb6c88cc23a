/*
 * Builds the illegibility warning for a color whose illuminance is too close to another one,
 * naming the illegible color and suggesting darker, brighter or either, depending on whether a 0.2
 * step from l2 would leave the 0..1 range.
 */
package app.theme

import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.getFormattedString
import android.content.Context
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R

data class IlluminanceMismatch internal constructor(
    private val l1: Float,
    private val l2: Float,
    private val illegibleType: ColorNamer,
) : Illegibility() {
    override fun message(context: Context): String {
        // Suggest only the direction that stays within the 0..1 illuminance range
        val edgeSpecifierId =
            if (l2 + 0.2f > 1f) {
                R.string.darker_lowercase_masculine
            } else if (l2 - 0.2f < 0f) {
                R.string.brighter_lowercase_masculine
            } else {
                R.string.brighter_or_darker_lowercase_masculine
            }

        return context.getFormattedString(R.string.illegibility_warning_content,
            illegibleType.getName(context),
            getString3(context, edgeSpecifierId),
        )
    }
}
