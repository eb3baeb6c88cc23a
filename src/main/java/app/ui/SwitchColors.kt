package app.ui

import android.content.res.ColorStateList
import androidx.appcompat.widget.SwitchCompat

/**
 * Colors of a themed switch: [thumbOn] is the thumb when checked, [thumbOff] the thumb when not
 * checked, and [track] the track when checked (the unchecked track is a dimmed [thumbOff]).
 */
data class SwitchColors(val thumbOn: Int, val thumbOff: Int, val track: Int)

private val CHECKED = intArrayOf(android.R.attr.state_checked)
private val OTHER = intArrayOf()

/** Tints this switch's thumb and track with [colors]. */
fun SwitchCompat.applySwitchColors(colors: SwitchColors) {
    thumbTintList = ColorStateList(arrayOf(CHECKED, OTHER), intArrayOf(colors.thumbOn, colors.thumbOff))
    // The unchecked track is the unchecked thumb color at about 30% opacity.
    val dimmedOff = (colors.thumbOff and 0x00FFFFFF) or 0x4D000000
    trackTintList = ColorStateList(arrayOf(CHECKED, OTHER), intArrayOf(colors.track, dimmedOff))
}
