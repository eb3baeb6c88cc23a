package pl.bralavia.funnyweather

/** Remote settings of the weather sync. */
enum class SyncSettings(override val default: Any?) : RemoteValue {
    /** Fields whose absence doesn't trigger a filling download (comma separated; ";" = none). */
    WEATHER_FILLING_IGNORED_FIELDS(emptySet<String>());

    override val key: String
        get() = name

    fun get(): Set<String>? = getStringSet()

    companion object {
        /** Keys and defaults of all constants; touching it initialises the holder. */
        @JvmStatic
        val defaults: Map<String, Any?> = entries.associate { it.key to it.default }
    }
}
