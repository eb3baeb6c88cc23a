package pl.bralavia.funnyweather

import pl.bralavia.funnyweather.llocation.LLocation

/**
 * Told on the main thread (through LocationFetchCallback) when a place searched by name has been
 * found.
 */
fun interface CheckOutListener {
    fun onLocationFetched(location: LLocation)
}
