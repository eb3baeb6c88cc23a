package anim

object Interpolation {
    /**
     * Linear interpolation between two ints, rounded: fraction 0 gives [start], 1 gives [end], and
     * 0.5 between 100 and 300 gives 200.
     */
    @JvmStatic
    fun lerp(fraction: Float, start: Int, end: Int): Int = start + Math.round(fraction * (end - start))
}
