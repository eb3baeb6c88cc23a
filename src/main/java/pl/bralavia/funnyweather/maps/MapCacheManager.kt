/*
 * Map cache class carrying a non-public exception for invalid disk cache.
 */
package pl.bralavia.funnyweather.maps

import pl.bralavia.funnyweather.b.LException

open class MapCacheManager {

    internal class DiskCacheInvalidException(msg: String, e: Throwable?) :
            LException(msg, e, false)
}
