/*
 * Describes a billing period as a count of cycles of a unit. Ordering compares total days (cycles
 * times unit.days), while equality and hashing compare cycles and unit directly.
 */
package app.billing

class BillingPeriod(
        val cycles: Int,
        val unit: PeriodUnit
) : Comparable<BillingPeriod> {

    /**
     * Periods with the same total days compare as 0 even when equals returns false for them.
     */
    final override fun compareTo(other: BillingPeriod) =
            (cycles * unit.days).compareTo(other.cycles * other.unit.days)

    final override fun equals(other: Any?) = when {
        this === other -> true
        other !is BillingPeriod -> false
        cycles != other.cycles -> false
        else -> unit == other.unit
    }

    final override fun hashCode() =
            cycles * 31 + unit.hashCode()

    /** No period (zero cycles), e.g. a one-time product. */
    fun isEmpty(): Boolean = cycles == 0

    override fun toString() =
            "BillingPeriod(cycles=$cycles, unit=$unit)"
}
