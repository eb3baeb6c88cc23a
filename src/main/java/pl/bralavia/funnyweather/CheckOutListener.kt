package pl.bralavia.funnyweather

import pl.bralavia.funnyweather.llocation.LLocation

/**
 * Told on the main thread (through LocationFetchCallback) of the place a search by name found, or
 * null.
 */
fun interface CheckOutListener {
    fun onLocationFetched(location: LLocation?)
}
