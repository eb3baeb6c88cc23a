package pl.bralavia.funnyweather.update

/**
 * Why a weather sync failed. Sent to the UI by ordinal (extra `errorCode`), where each entry picks
 * a message, so entries keep their order.
 */
enum class SyncError {
    /** A bug or an unexpected exception in the sync. */
    FATAL_EXCEPTION,
    /** No network connection. */
    NETWORK_UNAVAILABLE,
    /** The provider's server failed or rejected the request. */
    PROVIDER_FAILURE,
    /** Location services are off or unusable. */
    LOCATION_SETTINGS,
    /** Auto-location was just enabled but gives no location. */
    BROKEN_LOCATION,
    /** The location permission is missing. */
    MISSING_PERMISSION,
    /** Some other part of the download (a location, a key, an element of the data) failed. */
    PROVIDER_ELEMENT_FAILURE,
    /** Another download is already running. */
    DOWNLOAD_IN_PROGRESS,
}
