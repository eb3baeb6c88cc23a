/*
 * Delivers a billing purchases update by wrapping the result and launching onPurchasesUpdated in
 * each listener's own viewModelScope. It then logs or reports the result and runs purchaseRefresh
 * on Dispatchers.Default. Listeners are notified before the null check, so they also receive null
 * purchases.
 */
package pl.bralavia.funnyweather.support

import androidx.lifecycle.viewModelScope
import app.billing.BillingResult2
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import logging.ErrorCategory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogLevel
import app.log.Logger2
import reporting.ErrorReporter

internal class PurchasesUpdatedCoroutine(
    private val billingResult: BillingResult,
    private val ap: LApplication,
    private val purchases: List<Purchase>?
) {
    @Suppress("UNCHECKED_CAST")
    suspend fun CoroutineScope.invoke() {
        val o = BillingResult2(billingResult)

        for (ref in ap.listeners) {
            val vm = ref.viewModel
            // These launches are not awaited, so the logging and refresh below can run before any
            // listener finishes.
            vm.viewModelScope.launch { vm.onPurchasesUpdated(o, purchases) }
        }

        if (purchases == null) {
            ErrorReporter.report(ErrorCategory.LBLLNG_ERR, ap.tag, "onPurchasesUpdated: null purchases; result: $o")
            return
        }

        if (!o.isOk()) {
            ErrorReporter.report(ErrorCategory.LBLLNG_ERR, ap.tag, "onPurchasesUpdated: $o")
        } else {
            Logger2.log(LogLevel.INFO, ap.tag, "onPurchasesUpdated: $o, purchases: ${purchases.size}")
        }

        // invoke suspends until purchaseRefresh completes on the Default dispatcher.
        withContext(Dispatchers.Default) {
            purchaseRefresh(purchases, ap)
        }
    }
}
