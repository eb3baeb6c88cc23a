/*
 * BundleResult carrying an LFWeatherBundle together with the SyncError that left it partial.
 */
package pl.bralavia.funnyweather.update

import pl.bralavia.funnyweather.lfweather.LFWeatherBundle

data class BundlePartialSuccess(
    val data: LFWeatherBundle, val error: SyncError
) : BundleResult {
    override fun toString() = "PartialSuccess(data=$data, error=$error)"
}
