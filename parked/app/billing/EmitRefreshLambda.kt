package app.billing

class EmitRefreshLambda(private val viewModel: SubscriptionsViewModel) {

    /**
     * RefreshAvailableSkusLambda casts this result to a list of available SKUs.
     */
    suspend operator fun invoke() = viewModel.purchaseDeferred.execute(Unit)
}
