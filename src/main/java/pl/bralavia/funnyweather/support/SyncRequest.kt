package pl.bralavia.funnyweather.support

/** What MainActivity's resume step does about the on-start sync. */
enum class SyncRequest {
    /** Nothing: the weather is fresh, or the activity already resumed once. */
    NOTHING,
    /** A sync is already running: only its progress indicator is shown. */
    INDICATOR_ONLY,
    /** The weather is stale: a new sync is started. */
    REFRESH,
}
