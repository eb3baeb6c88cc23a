package app.dialog

import androidx.annotation.ColorInt

/** Told which colour a colour circle (ColorCircleView) was tapped with. */
fun interface OnColorChosenListener {
    fun onColorChosen(@ColorInt color: Int)
}
