/*
 * Reads the accent colour of a context's theme as a colour int.
 */
package pl.bralavia.funnyweather.misc

import android.content.Context
import android.util.TypedValue

object AdColors {
    /** The accent colour (android:colorAccent) of the context's theme. */
    @JvmStatic
    fun getAccentColor(context: Context): Int {
        val value = TypedValue()
        context.theme.resolveAttribute(android.R.attr.colorAccent, value, true)
        // A resource reference is loaded with getColor; otherwise data already holds the colour
        // itself.
        return if (value.resourceId != 0) context.getColor(value.resourceId) else value.data
    }
}
