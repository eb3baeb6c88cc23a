package ads.slot

import androidx.annotation.ColorInt

/** Theme colours a native-ad template is painted with (see [NativeAdTemplate.setStyles]). */
class NativeAdStyles {
    var buttonColors: ButtonStateColors? = null

    @ColorInt
    var card: Int = 0

    @ColorInt
    var background: Int = 0
}
