package app.weather.forecast

import pl.bralavia.funnyweather.llocation.LLocation

/**
 * Whether the location lies in Europe, taken as the box 34..72 °N, 25 °W..45 °E (the area where
 * MET Norway's forecast is the free users' provider). Unknown coordinates count as outside.
 */
val LLocation.isEurope: Boolean
    get() = latitude in 34.0..72.0 && longitude in -25.0..45.0
