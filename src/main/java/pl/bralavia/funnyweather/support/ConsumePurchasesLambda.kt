/*
 * Consumes at most one perpetual-unlock purchase, then saves the purchases left over to the
 * application prefs and launches acknowledgement of the rest. The consume runs through
 * consumeAsync, whose callback completes a CompletableDeferred that is awaited for up to 2048 ms.
 * Only a result that isOk removes the purchase from the saved list.
 */
package pl.bralavia.funnyweather.support

import app.billing.BillingResult2
import app.billing.CachedPurchaseRecord
import app.billing.DeferredCompleteListener
import app.billing.Product
import app.billing.PurchaseResult
import app.billing.acknowledgePurchases
import app.billing.savePurchases
import app.log.Logger2
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ConsumeParams
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlin.jvm.internal.Ref
import java.util.ArrayList

internal suspend fun CoroutineScope.consumePurchasesLambda(
    purchases: List<PurchaseResult>,
    consumeFirstPerpetualOnly: Boolean,
    application: LApplication,
    billingClient: BillingClient,
): CachedPurchaseRecord? {
    val doNotSave = ArrayList<PurchaseResult>(purchases.size)
    val consumeNeeded = Ref.ObjectRef<PurchaseResult>()

    // a perpetual unlock is held back to be consumed, everything else is passed on
    for (p in purchases) {
        // With several perpetual unlocks, each one overwrites consumeNeeded, so the last one in
        // the list is consumed and none of them is acknowledged.
        if (consumeFirstPerpetualOnly && p.purchaseData.productId == Product.PERPETUAL_UNLOCK) {
            consumeNeeded.element = p
        } else {
            doNotSave.add(p)
        }
    }

    val pp = consumeNeeded.element
    val bResultDeferred: CompletableDeferred<Any?>?

    if (pp != null) {
        Logger2.error("LApplication", "handlePurchasesFromVending: consuming $pp")

        bResultDeferred = CompletableDeferred()

        val purchaseData = pp.purchaseData
        // A purchase without a token throws before any consume is started.
        val token = purchaseData.purchaseToken ?: throw IllegalArgumentException("Purchase token must be set")
        val ccParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
        val listener = DeferredCompleteListener(bResultDeferred, 0)

        // A client that is not ready answers at once with an error result, so the await below
        // gets a result without waiting for the timeout.
        billingClient.consumeAsync(ccParams) { result, _ -> listener.onBillingResult(result) }
    } else {
        bResultDeferred = null
    }

    // popo starts as every purchase, including the one being consumed.
    val popo = ArrayList<PurchaseResult>(purchases)

    if (bResultDeferred != null) {
        // If no result arrives within 2048 ms, withTimeout throws and nothing is saved or
        // acknowledged.
        val consumeStatus = withTimeout(2048L) {
            bResultDeferred.await() as BillingResult2
        }
        if (consumeStatus.isOk()) {
            popo.remove(consumeNeeded.element)
        } else {
            Logger2.error("LApplication", "consume: failed: $consumeStatus")
        }
    }

    val se = application.prefs
    val x = se.edit()
    savePurchases(x, popo)
    x.apply()

    launch { acknowledgePurchases(doNotSave, billingClient) }

    // Returns createdAt of the last purchase left in popo, or null when the list is empty.
    return popo.lastOrNull()?.createdAt
}
