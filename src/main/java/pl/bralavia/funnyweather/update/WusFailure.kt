package pl.bralavia.funnyweather.update

/**
 * There is no usable data; error holds the failing SyncError.
 */
data class WusFailure(val error: SyncError): WusResult {
    override fun toString() = "Failure(error=$error)"
}
