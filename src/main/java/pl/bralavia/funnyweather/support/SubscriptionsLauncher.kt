/*
 * Starts a purchase restore for the subscriptions screen by passing a refresh block for the same
 * activity to the lifecycle-scope runner.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope as WorkScope
import lifecycle.LifecycleScopes

class SubscriptionsLauncher(
    @JvmField val activity: SubscriptionsActivity,
) : suspend (WorkScope) -> Unit {

    override suspend fun invoke(scope: WorkScope) {
        LifecycleScopes.runInLifecycle(activity, SubscriptionsRefreshBlock(activity))
    }
}
