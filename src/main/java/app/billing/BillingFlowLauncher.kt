package app.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import kotlinx.coroutines.CompletableDeferred

/**
 * Launches one purchase flow once the screen that hosts it has handed itself over through [attach]
 * (the subscriptions screen does so when it sees this launcher in its state). [kind] is the
 * launcher's role id (18 for the purchase flow).
 */
class BillingFlowLauncher(val kind: Int) {
  @JvmField
  val b = CompletableDeferred<Activity>()

  fun attach(activity: Activity) {
    b.complete(activity)
  }

  /**
   * The checks and the buy-intent request (subscriptions support, extra params, proxy activity)
   * are done by the Play Billing client itself; its result only tells whether the flow opened.
   */
  suspend fun launchBillingFlow2(
    billingClient: BillingClient,
    billingFlowParams: BillingFlowParams
  ): BillingResult2 {
    // Waits for the activity that hosts the purchase flow.
    val activity = b.await()
    return BillingResult2(billingClient.launchBillingFlow(activity, billingFlowParams))
  }

  override fun toString(): String = "BillingFlowLauncher(kind=$kind, attached=${b.isCompleted})"
}
