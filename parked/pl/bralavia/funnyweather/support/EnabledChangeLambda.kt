/*
 * Fetches the application's billing client and passes it the activity, an F_2 built from a set
 * holding 2, and SharedListener(27); an IabException is reported instead.
 */
package pl.bralavia.funnyweather.support

import android.app.Activity
import kotlinx.coroutines.CoroutineScope as WorkScope
import com.android.billingclient.api.F_2
import listeners.SharedListener
import pl.bralavia.funnyweather.iab.IabException

class EnabledChangeLambda(
    @JvmField val application: LApplication,
    @JvmField val activity: Activity,
) : suspend (WorkScope) -> Unit {

    override suspend fun invoke(scope: WorkScope) {
        // If the billing client fails, the error is reported and the call ends with nothing
        // launched.
        val client = try {
            application.billingClient()
        } catch (e: IabException) {
            e.report("LApplication", "showBillingMessages", true)
            return
        }
        // The set is typed for Any, so the Int 2 is stored boxed before F_2 wraps it.
        val categories = HashSet<Any>()
        categories.add(2)
        val params = F_2(categories)
        client.b(activity, params, SharedListener(27))
    }
}
