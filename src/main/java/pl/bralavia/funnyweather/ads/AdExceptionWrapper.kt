/*
 * Wraps any Throwable as the cause of an unchecked RuntimeException.
 */
package pl.bralavia.funnyweather.ads

class AdExceptionWrapper(e: Throwable) : RuntimeException(e)
