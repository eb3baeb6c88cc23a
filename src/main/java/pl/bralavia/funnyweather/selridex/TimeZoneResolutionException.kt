/*
 * IOException carrying a message and cause plus a retryable flag exposed as a public Java field.
 */
package pl.bralavia.funnyweather.selridex

import java.io.IOException

class TimeZoneResolutionException(
    message: String?,
    cause: Throwable?,
    @field:JvmField val retryable: kotlin.Boolean
) : IOException(message, cause)
