/*
 * Exception with a reportable flag fixed at construction and a settable description. When
 * description is set, message becomes "<message>; description: <description>".
 */
package pl.bralavia.funnyweather.weatherproviders

class WeatherException @JvmOverloads constructor(
    message: String? = null,
    cause: Throwable? = null,
    @JvmField val reportable: Boolean = false
) : Exception(message, cause) {

    @JvmField
    var description: String? = null

    override val message: String?
        get() = description?.let {
            "${super.message}; description: $it"
        } ?: super.message

}
