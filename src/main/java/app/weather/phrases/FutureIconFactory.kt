/*
 * An open subclass of TimedIconFactory with no body; it passes both arguments through unchanged.
 */
package app.weather.phrases

import android.content.Context

open class FutureIconFactory(context: Context, timeType: ContentType)
    : TimedIconFactory(context, timeType)
