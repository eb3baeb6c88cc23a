package pl.bralavia.funnyweather.support

import billing.ConsumeResult
import app.billing.DeferredCompleteListener
import billing.ProcessPurchasesLambda
import app.billing.Product
import app.billing.PurchaseResult
import billing.savePurchases
import callbacks.TimeoutRunnable
import com.android.billingclient.api.A_2
import com.android.billingclient.api.Q_2
import com.android.billingclient.api.W_2
import com.android.billingclient.api.Y
import com.google.android.play.core.appupdate.B_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import kotlin.jvm.internal.Ref
import logging.CacheCleanerLog
import params.Symbol
import java.util.ArrayList
import java.util.Date

/**
 * Returns createdAt of the last purchase written to preferences, or null when none is written. The
 * perpetual unlock stays in that list unless its consume succeeds.
 */
internal suspend fun CoroutineScope.consumePurchasesLambda(
    purchases: List<PurchaseResult>,
    consumeFirstPerpetualOnly: Boolean,
    application: LApplication,
    billingClient: A_2,
): Date? {
    val doNotSave = ArrayList<PurchaseResult>(purchases.size)
    val consumeNeeded = Ref.ObjectRef<PurchaseResult>()

    // a perpetual unlock is held back to be consumed, everything else is passed on
    for (p in purchases) {
        // If several perpetual unlocks match, only the last one is held back. When
        // consumeFirstPerpetualOnly is false, every purchase goes to doNotSave and nothing is
        // consumed.
        if (consumeFirstPerpetualOnly && p.purchaseData.product == Product.PERPETUAL_UNLOCK) {
            consumeNeeded.element = p
        } else {
            doNotSave.add(p)
        }
    }

    val pp = consumeNeeded.element
    val bResultDeferred: CompletableDeferred<ConsumeResult>?

    if (pp != null) {
        CacheCleanerLog.error("LApplication", "handlePurchasesFromVending: consuming $pp")
        val ccParams = Symbol()

        bResultDeferred = CompletableDeferred()

        val purchaseData = pp.purchaseData
        // A held-back purchase without a token throws here, before any billing call.
        val token = purchaseData.token ?: throw IllegalArgumentException("Purchase token must be set")
        ccParams.purchaseToken = token
        val listener = DeferredCompleteListener(bResultDeferred, 0)

        // Each branch completes the listener at once, so the await below gets a result without
        // waiting for the timeout.
        if (!billingClient.Ɋ()) {
            val ret = Y.i
            billingClient.h(W_2.Ɋ(2, 4, ret))
            listener.complete(ret)
        } else if (billingClient.g(
                Q_2(billingClient, ccParams, listener, 0),
                30000L,
                TimeoutRunnable(billingClient, listener, ccParams, 5, false),
                billingClient.d()) == null) {
            val cr = billingClient.f()
            billingClient.h(W_2.Ɋ(25, 4, cr))
            listener.complete(cr)
        }
    } else {
        bResultDeferred = null
    }

    val popo = ArrayList<PurchaseResult>(purchases)

    if (bResultDeferred != null) {
        // If no result arrives within 2048 ms, withTimeout throws and preferences are not written.
        val consumeStatus = withTimeout(2048L) {
            bResultDeferred.await()
        }
        if (consumeStatus.isSuccessful()) {
            // Removes the first purchase equal to the consumed one. On failure it is saved with
            // the rest.
            popo.remove(consumeNeeded.element)
        } else {
            CacheCleanerLog.error("LApplication", "consume: failed: $consumeStatus")
        }
    }

    val se = application.preferences()
    val x = se.edit()
    x.savePurchases(popo)
    x.apply()

    B_2.E(ProcessPurchasesLambda(billingClient, doNotSave))

    return popo.lastOrNull()?.createdAt
}
