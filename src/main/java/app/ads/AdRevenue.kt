/*
 * Holds an ad revenue amount with its currency, compared by value.
 */
package app.ads

import app.util4.AppUtils2

class AdRevenue(
    val currency: String,
    val amount: Double
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdRevenue) return false
        // Double.compareTo treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches Double.hashCode below.
        return currency == other.currency && amount.compareTo(other.amount) == 0
    }

    override fun hashCode(): Int {
        var result = currency.hashCode()
        result = 31 * result + amount.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdRevenue{" + AppUtils2.formatTrimmed(2, 5, amount) + " " + currency + "}"
    }
}
