package app.ads

/**
 * Why an ad failed to load or show, across networks (AdMob and InMobi codes are mapped onto
 * these). [code] is the analytics value; null for an unknown cause.
 */
enum class AdError2(val code: String?) {
    UNKNOWN(null),
    INTERNAL_ERR("internal_error"),
    INVALID_REQUEST("invalid_request"),
    NETWORK_ERR("network_error"),
    NO_FILL("no_fill"),
    /** show() was asked for an interstitial that had not loaded. */
    INTERSTITIAL_NOT_LOADED("interstitial_not_loaded"),
}
