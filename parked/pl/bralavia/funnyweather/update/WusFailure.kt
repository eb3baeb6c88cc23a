package pl.bralavia.funnyweather.update

/**
 * There is no usable data; error holds the failing UpdateSource.
 */
data class WusFailure(val error: UpdateSource): WusResult {
    override fun toString() = "Failure(error=$error)"
}
