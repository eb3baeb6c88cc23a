package app.billing

class RefreshProductsLambda(val viewModel: SubscriptionsViewModel)
  : suspend (Unit) -> Any? {

  /**
   * Each refresh wraps a new loader in runWithRetry.
   */
  override suspend fun invoke(p1: Unit): Any?
    = viewModel.runWithRetry(T5.z_2.Ɋ, ProductDetailsLoader2(viewModel))
}
