/*
 * Holds an I/O exception for failed name resolution, whose recoverable flag defaults to false.
 */
package pl.bralavia.funnyweather

import java.io.IOException

internal class LLocationNamesResolver {

    class ResolutionException(
        msg: String,
        cause: Throwable? = null,
        val recoverable: Boolean = false,
    ) : IOException(
        msg,
        cause
    )
}
