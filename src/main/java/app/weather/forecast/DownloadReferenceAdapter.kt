/*
 * Exposes the provider's download as a (String) -> String function, with equality and hash taken
 * from that bound reference.
 */
package app.weather.forecast

class DownloadReferenceAdapter(
    private val provider: AccuWeatherClient
) {
    val functionReference: (String) -> String
        get() = provider::download

    /**
     * Bound references to the same provider's download compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is DownloadReferenceAdapter && functionReference == other.functionReference
    }

    override fun hashCode(): Int {
        return functionReference.hashCode()
    }
}
