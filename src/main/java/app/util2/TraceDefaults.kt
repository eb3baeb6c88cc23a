package app.util2

import app.log.Logger2

/**
 * The trace mode new [PerfTrace]s use. Traces are sent to Firebase only while crash and analytics
 * collection is on (the app then holds a crash logger); otherwise they are timed locally.
 */
object TraceDefaults {

    @Volatile
    @JvmStatic
    var defaultMode: TraceMode = TraceMode.LOCAL

    /** Re-reads the collection state; called at start and whenever collection is switched. */
    @JvmStatic
    fun install() {
        defaultMode = if (Logger2.app.crashLogger != null) TraceMode.FULL else TraceMode.LOCAL
    }
}
