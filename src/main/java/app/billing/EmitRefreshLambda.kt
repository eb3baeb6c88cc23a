package app.billing

class EmitRefreshLambda(private val viewModel: SubscriptionsViewModel) {

    /**
     * RefreshAvailableSkusLambda casts this result to the list of products (RefreshProductsLambda).
     */
    suspend operator fun invoke() = RefreshProductsLambda(viewModel)(Unit)
}
