package pl.bralavia.funnyweather

/** Remote boolean switches. */
enum class RemoteSettings(override val default: Boolean) : RemoteValue {
    /** InMobi is used in the US and Poland whatever AD_NETWORK says. */
    FORCE_INMOBI_IN_US_PL(false),
    /** Interstitials may be shown without waiting for the minimum time between them. */
    INTERSTITIALS_ALLOW_SHOW_IGNORING_TIME(false),
    /** Each download gets its own OkHttp client instead of the shared one. */
    OKHTTP_SEPARATE_CLIENTS(false),
    /** Phrases that make light of the weather outside are disabled. */
    EPIDEMIC_ONGOING(false),
    /** Profane phrases are on by default for new users. */
    PROFANITY_BY_DEFAULT(false),
    /** Provider server failures during a sync are also recorded as non-fatal exceptions. */
    REPORT_SRV_DOWN(false);

    override val key: String
        get() = name

    fun value(): Boolean = getBoolean()

    fun get(): Boolean = getBoolean()

    companion object {
        /** Keys and defaults of all constants; touching it initialises the holder. */
        @JvmStatic
        val defaults: Map<String, Any?> = entries.associate { it.key to it.default }
    }
}
