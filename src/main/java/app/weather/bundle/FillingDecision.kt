/*
 * Holds the outcome of a filling check with its query, reasons and an optional suggested provider.
 * Equality, hashing and the text form are written by hand over all five fields, so decisions with
 * equal fields are interchangeable as set members or map keys.
 */
package app.weather.bundle

import app.weather.forecast.FillingQuery
import app.weather.forecast.WeatherProvider

class FillingDecision constructor(
    val shouldBeFilled: Boolean,
    val query: FillingQuery,
    val reasons: Set<FillingReason>,
    val isPositivelyNeeded: Boolean,
    val suggestedProvider: WeatherProvider?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        // A null or non-decision argument fails the safe cast and yields false.
        val weatherFilling = other as? FillingDecision ?: return false
        if (this.shouldBeFilled != weatherFilling.shouldBeFilled) return false
        if (this.query != weatherFilling.query) return false
        if (this.reasons != weatherFilling.reasons) return false
        if (this.isPositivelyNeeded != weatherFilling.isPositivelyNeeded) return false
        return this.suggestedProvider == weatherFilling.suggestedProvider
    }

    override fun hashCode(): Int {
        // Folds the fields in declaration order with multiplier 31, booleans as 1231 or 1237 and a
        // null provider as 0, so objects that equals accepts always hash alike.
        var i = (if (this.shouldBeFilled) 1231 else 1237) * 31
        val i2 = (i + query.hashCode()) * 31
        i = i2 + reasons.hashCode()
        val intermediate = (i * 31) + (if (this.isPositivelyNeeded) 1231 else 1237)
        return intermediate * 31 + (suggestedProvider?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "WeatherFilling" + '(' + "shouldBeFilled=" + this.shouldBeFilled + ", query=" + query + ", reasons=" + reasons + ", isPositivelyNeeded=" + this.isPositivelyNeeded + ", suggestedProvider=" + this.suggestedProvider + ')'
    }
}
