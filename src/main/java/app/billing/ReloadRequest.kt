package app.billing

/**
 * A one-shot request in SubscriptionsUiState.prepareFeedback: while [a] is set the screen reloads
 * the products once and clears it, so one request triggers one reload. [kind] tells who asked
 * (2: a restore that found nothing).
 */
class ReloadRequest(val kind: Int) {
    @JvmField
    @Volatile
    var a: Boolean = false

    override fun toString(): String = "ReloadRequest(kind=$kind, pending=$a)"
}
