/*
 * Runs a purchase sync as a suspending step. It first records a marker in the params' list when
 * params exist. It then hands its own continuation to the application's static sync routine, and
 * resumes when that routine finishes.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope as WorkScope
import com.android.billingclient.api.F_2
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class SetEnabledContinuation(
    @JvmField val application: LApplication,
    @JvmField val params: F_2?,
) : suspend (WorkScope) -> Unit {

    override suspend fun invoke(scope: WorkScope) {
        val params = this.params
        // Null params skip the marker but are still passed to the sync call.
        if (params != null) {
            params.a.add("syncPuWithPrefs")
        }
        // The static helper takes the continuation before its flags argument
        suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            LApplication.syncPurchases(application, params, continuation, 3)
        }
    }
}
