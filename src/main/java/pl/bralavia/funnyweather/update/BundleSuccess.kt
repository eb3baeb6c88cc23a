/*
 * BundleResult carrying an LFWeatherBundle and no error.
 */
package pl.bralavia.funnyweather.update

import pl.bralavia.funnyweather.lfweather.LFWeatherBundle

data class BundleSuccess(val data: LFWeatherBundle): BundleResult {
    override fun toString() = "Success(data=$data)"
}
