package app.billing

/**
 * Registered in LApplication.listeners while a subscriptions screen is open, so Play's purchase
 * updates reach its [viewModel].
 */
class PurchaseListener(val viewModel: SubscriptionsViewModel) {
    override fun toString(): String = "PurchaseListener($viewModel)"
}
