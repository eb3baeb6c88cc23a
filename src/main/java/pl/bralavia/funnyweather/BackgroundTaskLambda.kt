/*
 * Suspending task that shows the activity's reward dialog when invoked; the scope is not used.
 */
package pl.bralavia.funnyweather

import kotlinx.coroutines.CoroutineScope

class BackgroundTaskLambda(private val activity: BaseActivity) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.showRewardDialog()
    }
}
