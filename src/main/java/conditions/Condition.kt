package conditions

/** A test on one value (e.g. whether a feature flag value is on). */
interface Condition {
    fun isFlagSet(value: Any?): Boolean
}
