package app.weather.forecast

import app.lson.LsonKeyedEnum
import pl.bralavia.funnyweather.ApiServices
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.Location2

/**
 * The weather providers. Stored and parcelled by ordinal (AboutProvidersCoroutine maps ordinal 0
 * to About's AccuWeather row and 1 to its MET row), so entries keep their order. [code] is the value stored in the
 * `wprovider` preference and used in cache file names and analytics; stored weather names its
 * providers by it too (LsonEnumValue).
 */
enum class WeatherProvider(
    @JvmField val code: String,
    @JvmField val displayName: String,
    /** Only premium users may pick this provider. */
    @JvmField val premiumOnly: Boolean,
) : LsonKeyedEnum {
    /** AccuWeather; usable only when the app carries an AccuWeather API key. */
    ACCU("accu", "AccuWeather", false) {
        override fun isEnabled(): Boolean =
            ApiServices.ACCU_API_KEY_0.apiKey().isNotEmpty() || ApiServices.ACCU_API_KEY_1.apiKey().isNotEmpty()
        override fun createClient(app: BaseApplication, location: Location2): AbstractWeatherProvider<FillingQuery> =
            AccuWeatherClient(app, location)
    },

    /** met.no Locationforecast; needs no API key. */
    JALROVIO("jalrovio", "MET Norway", false) {
        override fun isEnabled(): Boolean = true
        override fun createClient(app: BaseApplication, location: Location2): AbstractWeatherProvider<FillingQuery> =
            JalrovioClient(app, location)
    },
    ;

    val key: String get() = code

    val id: String get() = code

    override fun getDescription(): String = code

    override fun matchesKey(key: String?): Boolean = key == code

    override fun getVersion(): Long = 1L

    abstract fun isEnabled(): Boolean

    abstract fun createClient(app: BaseApplication, location: Location2): AbstractWeatherProvider<FillingQuery>

    /** Whether a user with ([isAlly]) or without premium may use this provider. */
    fun isAllowed(isAlly: Boolean): Boolean = isAlly || !premiumOnly

    fun isUsable(isAlly: Boolean): Boolean = isAllowed(isAlly)

    /**
     * The provider to fill gaps after this one: the first enabled provider, in entry order after
     * this one and wrapping around, that is not in [exclude]; null when none is left.
     */
    fun nextProvider(exclude: Collection<WeatherProvider>): WeatherProvider? {
        val all = entries
        for (step in 1 until all.size) {
            val candidate = all[(ordinal + step) % all.size]
            if (candidate !in exclude && candidate.isEnabled()) return candidate
        }
        return null
    }

    companion object {
        /** The provider used when the stored or remote-config name is unknown or legacy. */
        @JvmField
        val staticProvider: WeatherProvider = ACCU

        @JvmField
        val DEFAULT: WeatherProvider = staticProvider

        @JvmField
        val all: List<WeatherProvider> = entries.toList()

        @JvmStatic
        fun providerFromName(name: String?): WeatherProvider = WeatherProviderSelector.providerFromName(name)
    }
}
