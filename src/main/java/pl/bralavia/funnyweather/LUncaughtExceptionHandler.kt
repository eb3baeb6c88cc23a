/*
 * Holds only a private nested runtime exception type that takes a message and a cause.
 */
package pl.bralavia.funnyweather

class LUncaughtExceptionHandler {
    private class UncaughtLibraryException(message: String?, cause: Throwable?) :
        RuntimeException(message, cause)
}
