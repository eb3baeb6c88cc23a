/*
 * Invoking this passes the stored force flag to the view model's restoreDeferred.execute.
 */
package app.billing

class EmitFlagLambda(private val viewModel: SubscriptionsViewModel, private val force: Boolean) {

    suspend operator fun invoke() = viewModel.restoreDeferred.execute(force)
}
