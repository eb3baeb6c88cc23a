/*
 * Checked exception that only wraps another throwable as its cause.
 */
package pl.bralavia.funnyweather.iab

class UnexpectedException(c: Throwable) : Exception(c)
