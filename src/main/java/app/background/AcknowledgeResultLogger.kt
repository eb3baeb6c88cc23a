/*
 * Receives the Play Billing result of acknowledging one purchase and logs it: the raw code is
 * mapped to a BillingResponse, a non-OK result goes to the error reporter with order id, response
 * and debug message, and an OK one becomes an info line.
 */
package app.background

import android.text.TextUtils
import app.billing.BillingResponse
import app.log.Logger2 as AppLog
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import logging.ErrorType
import reporting.ErrorReporter

/** Logs the outcome of acknowledging [purchase]. */
class AcknowledgeResultLogger(private val purchase: Purchase) : AcknowledgePurchaseResponseListener {

  override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
    handleAcknowledgement(billingResult)
  }

  fun handleAcknowledgement(billingResult: BillingResult) {
    // Codes that no constant carries map to UNSPECIFIED, so they take the failure branch.
    val v6BillingResponse: BillingResponse = BillingResponse.fromCode(billingResult.responseCode)

    // Any response other than OK is reported. An empty order id is logged as null.
    if (v6BillingResponse != BillingResponse.OK) {
      val orderId: String? = purchase.orderId
      ErrorReporter.report(
        ErrorType.LBLLNG_ERR,
        "PU",
        "acknowledgePurchases: failed to ack p: " + (if (TextUtils.isEmpty(orderId)) null else orderId) + ", code: " + v6BillingResponse + ", dbgMsg: " + billingResult.debugMessage
      )
    } else {
      val orderId2: String? = purchase.orderId
      // For example, order id "X" logs "ACK: X", while an empty or null id logs "ACK: null".
      AppLog.info(
        "PU",
        java.lang.StringBuilder().append("ACK: ")
          .append(if (TextUtils.isEmpty(orderId2)) null else orderId2).toString()
      )
    }
  }
}
