/*
 * Pairs a weather provider with a flag marking it as spare, with equality and hashing based on
 * both fields.
 */
package app.weather.forecast

class ProviderInfo(val providerToUse: WeatherProvider, val isSpare: Boolean) {

    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other !is ProviderInfo) return false

        if (providerToUse != other.providerToUse) return false
        if (isSpare != other.isSpare) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines both fields with the usual 31 multiplier, matching equals so equal pairs hash
        // alike.
        var result = providerToUse.hashCode()
        result = 31 * result + isSpare.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProviderInfo(providerToUse=$providerToUse, isSpare=$isSpare)"
    }

}
