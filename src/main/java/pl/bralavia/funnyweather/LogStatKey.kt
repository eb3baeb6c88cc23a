package pl.bralavia.funnyweather

/** Runtime counters kept in [TypeAdapters.typeAdapter], one AtomicInteger per key. */
enum class LogStatKey {
    /** Activities currently started. */
    ACTIVITY_INSTANCES,

    /** Bytes (2 per char) of log lines queued for the log file and not yet written. */
    PENDING_LLOG_BYTES,
}
