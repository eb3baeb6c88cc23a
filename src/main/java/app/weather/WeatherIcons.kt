/*
 * Picks a drawable id for a weather entry: a fixed day icon for a null entry, and a fixed id when
 * the timestamp falls outside the interval IconResolver resolves for the entry's location. In
 * every other case the id follows the raw uvIndex value. It also offers a parcel read that insists
 * on a non-null string.
 */
package app.weather

import android.os.Parcel
import androidx.annotation.DrawableRes
import app.astro.IconResolver
import pl.bralavia.funnyweather.lfweather.LFWeather
import pl.bralavia.funnyweather.shared.R

/**
 * Throws NullPointerException when the parcel holds a null string at this position.
 */
fun Parcel.readNonNullString(): String {
    return readString()!!
}

@DrawableRes
fun getWeatherIconRes(w: LFWeather?, ignoreSunset: Boolean): Int {
    if (w == null)
        return R.drawable.skycons_clear_day

    // The night check runs first and wins over the UV-index choice unless ignoreSunset is set.
    if (!ignoreSunset) {
        val raw = w.raw
        val ss = IconResolver.UI.resolve(raw.locLat, raw.locLon, raw.timeZone, raw.timestamp)
        // A timestamp equal to ss.start or ss.end counts as inside the interval.
        val isNight = raw.timestamp < ss.start || raw.timestamp > ss.end
        if (isNight)
            return 2131231110
    }

    val moonPhase = w.raw.uvIndex
    return when {
        moonPhase < 0 -> R.drawable.skycons_clear_day

        moonPhase == 0 -> R.drawable.skycons_clear_night

        moonPhase == 1 -> R.drawable.skycons_partly_cloudy_day

        moonPhase == 2 -> R.drawable.skycons_partly_cloudy_night

        moonPhase <= 5 -> R.drawable.skycons_rain

        else -> R.drawable.skycons_wind
    }
}
