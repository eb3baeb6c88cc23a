package util

import android.content.Context
import androidx.core.content.ContextCompat
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.utils.CompassDrawable

/** A compass needle (pointing up at angle 0) that the wind card turns to the wind bearing. */
fun compassDrawable(context: Context): CompassDrawable =
    CompassDrawable(checkNotNull(ContextCompat.getDrawable(context, R.drawable.ic_compass_needle)) { "No compass needle drawable" })
