package app.sync

import app.weather.forecast.FillingQuery
import pl.bralavia.funnyweather.LocationInfo

/**
 * A sync registered at [SyncReceiver] under its uuid until its result is delivered. [notify] says
 * whether listeners were told that it started, so the UI shows it as updating.
 */
data class SyncState(val notify: Boolean, val query: FillingQuery, val source: LocationInfo)
