package pl.bralavia.funnyweather

/** Remote texts and switches for ads and special installs. */
enum class NotificationSettings(override val default: Any?) : RemoteValue {
    /** AccuWeather is the default provider for Polish users. */
    ACCUWEATHER_DEFAULT_IN_POLAND(false),
    /** Key of the AdMob banner type; null means BannerType.default. */
    ADMOB_BANNER_TYPE(null),
    /** Ad network: "default" (AdMob), "applovin" (treated as default) or "inmobi". */
    AD_NETWORK(null),
    /** `cruuid` of the developer's install. */
    OUR_CRUUID(null),
    /** Native ads of the week list go between the days instead of after them. */
    WEEK_FRAGMENT_NATIVE_ADS_INTERLEAVED(false);

    override val key: String
        get() = name

    fun get(): String? = getString()

    companion object {
        /** Keys and defaults of all constants; touching it initialises the holder. */
        @JvmStatic
        val defaults: Map<String, Any?> = entries.associate { it.key to it.default }
    }
}
