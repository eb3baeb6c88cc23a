package app.billing

import kotlinx.coroutines.Dispatchers

class RefreshProductsLambda(val viewModel: SubscriptionsViewModel)
  : suspend (Unit) -> Any? {

  /**
   * Each refresh wraps a new loader in withRetries.
   */
  override suspend fun invoke(p1: Unit): Any?
    = viewModel.withRetries(Dispatchers.IO) { ProductDetailsLoader2(viewModel)() }
}
