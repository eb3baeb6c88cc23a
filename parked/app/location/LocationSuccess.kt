package app.location

import pl.bralavia.funnyweather.llocation.LLocation

/**
 * As a data class, equality covers the location and all three flags.
 */
internal data class Success(val location: LLocation, val preferredProvider: Boolean, val cachedByTheApp: Boolean, val accurate: Boolean): LocationResult2
