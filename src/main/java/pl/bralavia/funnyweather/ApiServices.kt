package pl.bralavia.funnyweather

/**
 * The app's API keys for outside services. The real keys are the app's own secrets and are not in
 * the source tree, so every entry carries an empty placeholder; a provider whose keys are all
 * empty reports itself disabled.
 */
enum class ApiServices(private val value: String) {
    ACCU_API_KEY_0(""),
    ACCU_API_KEY_1(""),
    TIME_ZONE_DB(""),
    ;

    fun apiKey(): String = value

    /** The key as a plain value (used e.g. to censor keys out of logs). */
    fun valueProvider(): String = value
}
