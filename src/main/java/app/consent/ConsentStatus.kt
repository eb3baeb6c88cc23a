package app.consent

/**
 * Where the UMP consent flow of this run stands. [updating] is true while an answer is still
 * awaited (consent info update or form load).
 */
enum class ConsentStatus(val updating: Boolean) {
    /** Consent info update requested. */
    UPDATING(true),
    /** Info updated, the form is loading. */
    LOADING(true),
    /** Info updated (or the request failed) and no form is available. */
    UPDATED_UNAVAILABLE(false),
    /** A form is loaded; showing it is optional (privacy options). */
    LOADED_OPTIONAL(false),
    /** A form is loaded and must be shown before ads. */
    LOADED_REQUIRED(false),
}

/** Name used by ActionDispatcher. */
typealias ConsentState = ConsentStatus
