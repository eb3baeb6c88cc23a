package app.util2

/** How much a [PerfTrace] records. */
enum class TraceMode {
    /** Nothing, not even failures of the trace itself. */
    NONE,
    /** Local timing only. */
    LOCAL,
    /** Local timing plus a Firebase Performance trace and an analytics event. */
    FULL,
}
