package ads.slot

import androidx.annotation.ColorInt

/** Colours of a native ad's call-to-action button in one state. */
data class ColorSet(@ColorInt val backgroundColor: Int, @ColorInt val textColor: Int)
