/*
 * WusResult holding a mutable raw bundle obtained without error.
 */
package pl.bralavia.funnyweather.update

import app.weather.bundle.MutableWeatherRawBundle

data class WusSuccess(val data: MutableWeatherRawBundle): WusResult {
    override fun toString() = "Success(data=$data)"
}
