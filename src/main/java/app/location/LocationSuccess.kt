/*
 * Successful LocationResult holding the location and three flags about how it was obtained.
 */
package app.location

import pl.bralavia.funnyweather.llocation.LLocation

data class LocationSuccess(val location: LLocation, val preferredProvider: Boolean, val cachedByTheApp: Boolean, val accurate: Boolean): LocationResult
