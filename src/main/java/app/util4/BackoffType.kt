package app.util4

import kotlin.math.min
import kotlin.math.pow

/** How a [Backoff]'s delay grows with the attempt count (1 for the first attempt). */
enum class BackoffType {
    /** initial, 2*initial, 4*initial, ... */
    EXPONENTIAL {
        override fun raw(count: Int, factor: Double, initialValue: Double): Double =
            initialValue * factor * 2.0.pow(count - 1)
    },

    /** initial, 2*initial, 3*initial, ... */
    LINEAR {
        override fun raw(count: Int, factor: Double, initialValue: Double): Double =
            initialValue * factor * count
    };

    protected abstract fun raw(count: Int, factor: Double, initialValue: Double): Double

    /** The delay for attempt [count], capped at [maxValue]. */
    fun compute(count: Int, factor: Double, initialValue: Double, maxValue: Double): Double =
        min(maxValue, raw(count.coerceAtLeast(1), factor, initialValue))
}
