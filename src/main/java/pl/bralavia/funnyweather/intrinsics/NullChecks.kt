/*
 * Gives Java callers static null checks that throw NullPointerException with a message naming the
 * checked value, plus a null-safe equality test.
 */
package pl.bralavia.funnyweather.intrinsics

/** Null checks for Java code, with the same messages Kotlin's own checks give. */
object NullChecks {

    @JvmStatic
    fun checkNotNull(value: Any?, name: String) {
        if (value == null) throw NullPointerException("$name must not be null")
    }

    @JvmStatic
    fun checkNotNullParameter(value: Any?, name: String) {
        if (value == null) throw NullPointerException("Parameter specified as non-null is null: $name")
    }

    @JvmStatic
    fun checkNotNullExpressionValue(value: Any?, expression: String) {
        if (value == null) throw NullPointerException("$expression must not be null")
    }

    /**
     * Two nulls are equal, and a null first value never has equals called on it; otherwise the
     * first value's equals decides.
     */
    @JvmStatic
    fun areEqual(first: Any?, second: Any?): Boolean = if (first == null) second == null else first == second
}
