/*
 * Reacts to a BillingResult by launching a coroutine on the application's scope that may push a
 * fresh purchase list to LApplication.
 */
package pl.bralavia.funnyweather.support

import app.work.CoroutineLauncher
import com.android.billingclient.api.B_2
import com.android.billingclient.api.BillingResult
import kotlin.coroutines.EmptyCoroutineContext

internal class BillingSetupListener(private val application: LApplication) : B_2 {

    override fun Ɋ(billingResult: BillingResult) {
        CoroutineLauncher.launch(application.scope, EmptyCoroutineContext) f@{
            if (billingResult.responseCode != 0)
                return@f
            // A null purchase list ends the coroutine without touching the stored purchases.
            LApplication.updatePurchases(application, Billing.getPurchases(billingResult, null, false) ?: return@f)
        }
    }

}
