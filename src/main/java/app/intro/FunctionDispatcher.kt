/*
 * Runs five two-argument operations through one Function2 picked by an integer kind. Kind 0 puts a
 * bitmap on an image view, and kind 1 hands a provider list to a providers view. Kinds 2 and 3
 * build a timestamp intent from a context and a daily weather value, and any other kind compares
 * two map entries by their nullable String keys. Both arguments are cast without checks, so a pair
 * that does not fit the kind throws ClassCastException.
 */
package app.intro

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import app.timestamps.TimestampIntents
import app.weather.forecast.WeatherProvider
import pl.bralavia.funnyweather.WeatherProvidersView
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily

class FunctionDispatcher(private val kind: Int) : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        when (kind) {
            0 -> {
                // Kinds 0 and 1 return Unit, the result of the setter call.
                return (p1 as ImageView).setImageBitmap(p2 as Bitmap)
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                return (p1 as WeatherProvidersView).setProviders(
                    p2 as List<WeatherProvider>,
                )
            }

            2 -> {
                // Kinds 2 and 3 differ only in the daily type cast; both pass source 0.
                return TimestampIntents.createIntent(p1 as Context, p2 as ImmutableLFWeatherDaily, 0)
            }

            3 -> {
                return TimestampIntents.createIntent(p1 as Context, p2 as LFWeatherDaily, 0)
            }

            else -> {
                // orders map entries by key, null keys first
                return compareValues(
                    (p1 as Map.Entry<*, *>).key as String?,
                    (p2 as Map.Entry<*, *>).key as String?,
                )
            }
        }
    }
}
