package app.billing

import acknowledge.AcknowledgeCallback
import acknowledge.TokenParams
import android.text.TextUtils
import com.android.billingclient.api.A_2
import com.android.billingclient.api.Q_2
import com.android.billingclient.api.W_2
import com.android.billingclient.api.Y
import com.google.android.gms.internal.play_billing.zzb
import com.google.common.util.concurrent.C_2

/**
 * Acknowledges every purchased and not yet acknowledged entry of [purchases] with [billingClient].
 */
internal suspend fun acknowledgePurchases(
    purchases: List<PurchaseResult>,
    billingClient: A_2
) {
    purchases.forEach {
        // Missing fields count as not pending when purchaseState is absent, and as already
        // acknowledged when acknowledged is absent, so such entries are skipped.
        it.toPurchase().let { purchase ->
            // purchase state 4 marks a pending purchase
            if (purchase.b.optInt(
                    "purchaseState",
                    1
                ) != 4 && !purchase.b.optBoolean(
                    "acknowledged",
                    true
                )
            ) {
                // A missing token throws out of forEach, so later purchases in the list are not
                // acknowledged.
                val token = purchase.a() ?: throw IllegalArgumentException("Purchase token must be set")
                val params = TokenParams(3)
                params.purchaseToken = token
                val callback = AcknowledgeCallback(purchase, 17)

                // Every branch that fails here passes the same result to h and to callback before
                // leaving.
                with(billingClient) {
                    if (!this.Ɋ()) {
                        Y.i.let { billingResult ->
                            h(W_2.Ɋ(2, 3, billingResult))
                            callback.Ɋ(billingResult)
                        }
                    } else if (TextUtils.isEmpty(params.purchaseToken)) {
                        // An empty token is rejected here and never sent on.
                        zzb.zzk("BillingClient", "Please provide a valid purchase token.")
                        Y.f.let { resultFailure ->
                            h(W_2.Ɋ(26, 3, resultFailure))
                            callback.Ɋ(resultFailure)
                        }
                    } else if (!k) {
                        Y.a.let { resultFailure ->
                            h(W_2.Ɋ(27, 3, resultFailure))
                            callback.Ɋ(resultFailure)
                        }
                    } else if (g(Q_2(this, params, callback, 4), 30000L, C_2(27, this, callback), d()) == null) {
                        // Reached when g returns null, and the failure result from f() goes to
                        // callback.
                        f().let { resultFailure ->
                            h(W_2.Ɋ(25, 3, resultFailure))
                            callback.Ɋ(resultFailure)
                        }
                    }
                }
            }
        }
    }
}
