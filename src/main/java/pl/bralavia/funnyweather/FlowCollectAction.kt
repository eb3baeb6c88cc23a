/*
 * Suspends until the update holder's result completes, then hands it to the listener once per
 * invocation.
 */
package pl.bralavia.funnyweather

import pl.bralavia.funnyweather.support.AppUpdateInfoListener
import updates.AppUpdateHolder
import kotlinx.coroutines.CoroutineScope

class FlowCollectAction(
    private val listener: AppUpdateInfoListener,
    private val holder: AppUpdateHolder
) {
    suspend operator fun invoke(scope: CoroutineScope) {
          listener.accept(holder.result.await())
    }
}
