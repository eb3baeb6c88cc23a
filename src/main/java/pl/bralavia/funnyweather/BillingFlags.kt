package pl.bralavia.funnyweather

/** Remote switches of paid services and ad timing. */
enum class BillingFlags(override val default: Any?) : RemoteValue {
    /** Interstitial ad requests wait 2048 ms after start. */
    DELAYED_AD_REQUESTS_INTERSTITIAL(false),
    /** Place autocomplete requests are grouped into billing sessions. */
    GOOGLE_PLACES_API_USE_BILLING_SESSION(true),
    /** OkHttp sends keep-alive pings (4 s interval). */
    OKHTTP_PING(false),
    /** The time-zone lookup uses the paid ("vip") endpoint. */
    TZDB_PREMIUM_ENDPOINT(false),
    /** Provider key used when the user chose none; null/empty means the built-in default. */
    DEFAULT_WEATHER_PROVIDER(null);

    override val key: String
        get() = name

    val valueImpl: Boolean
        get() = getBoolean()

    val value: Boolean
        get() = valueImpl

    companion object {
        /** Keys and defaults of all constants; touching it initialises the holder. */
        @JvmStatic
        val defaults: Map<String, Any?> = entries.associate { it.key to it.default }
    }
}
