/*
 * A FrameLayout that holds the media area in native ad layouts. It has a settable ad reference and
 * an implView getter that returns null in this class.
 */
package pl.bralavia.funnyweather.ads.nativecommon

import ads.slot.NativeAd2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.Keep

class NativeMediaViewWrapper @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    var ad: NativeAd2? = null

    val implView: View? get() = null

}
