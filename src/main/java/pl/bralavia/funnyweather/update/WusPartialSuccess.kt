/*
 * WusResult holding a mutable raw bundle plus the SyncError that made it partial.
 */
package pl.bralavia.funnyweather.update

import app.weather.bundle.MutableWeatherRawBundle

data class WusPartialSuccess(
    val data: MutableWeatherRawBundle, val error: SyncError
): WusResult {
    override fun toString() = "PartialSuccess(data=$data, error=$error)"
}
