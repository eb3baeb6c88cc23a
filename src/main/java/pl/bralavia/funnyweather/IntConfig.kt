package pl.bralavia.funnyweather

/** Remote integer settings of the weather sync. */
enum class IntConfig(override val default: Int) : RemoteValue {
    /** Minimum length in seconds of a premium user's foreground sync (capped at 8 by the caller). */
    MIN_SYNC_TIME_SECONDS_PREMIUM(0),
    /** Minimum length in seconds of a free user's foreground sync (capped at 16 by the caller). */
    MIN_SYNC_TIME_SECONDS_NON_PREMIUM(0);

    override val key: String
        get() = name

    fun value(): Int = intValue()

    companion object {
        /** Keys and defaults of all constants; touching it initialises the holder. */
        @JvmStatic
        val defaults: Map<String, Any?> = entries.associate { it.key to it.default }
    }
}
