package app.intro

/**
 * The location fetch the intro's location page starts once a location permission is granted:
 * running, given up (timed out, or the wait dialog was cancelled) or finished.
 */
enum class LocationRequestState {
    IN_PROGRESS,
    TIMED_OUT,
    DONE,
}
