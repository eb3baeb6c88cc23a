package pl.bralavia.funnyweather.support

import app.theme.AppColors
import com.google.android.gms.maps.GoogleMap

/**
 * Keeps the place picker's map styled after the app colours: [styler] is applied whenever both a
 * map and colours are known, again on every colour change.
 */
class MapDecorator(private val styler: Function2<GoogleMap, AppColors, Any?>) {

    private var map: GoogleMap? = null
    private var colors: AppColors? = null

    fun attach(map: GoogleMap) {
        this.map = map
        colors?.let { styler(map, it) }
    }

    /** A null [map] keeps the attached one. */
    fun updateColors(map: GoogleMap?, colors: AppColors) {
        if (map != null) {
            this.map = map
        }
        this.colors = colors
        this.map?.let { styler(it, colors) }
    }
}
