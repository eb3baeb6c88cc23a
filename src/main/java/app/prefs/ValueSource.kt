package app.prefs

/**
 * Where a list preference takes the value it shows from, instead of its stored value alone.
 */
enum class ValueSource {
    /**
     * The stored weather provider, replaced by the default provider when the stored one is not
     * usable without premium.
     */
    RESTRICTED_PROVIDER,
}
