/*
 * Runs any pending finalizers, then asks the JVM for a garbage collection.
 */
package pl.bralavia.funnyweather.support

internal fun gcLambda() {
    System.runFinalization()
    System.gc()
}
