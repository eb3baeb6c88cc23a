/*
 * Pairs parsed purchase data with its raw JSON and signature, and rebuilds a Play Billing Purchase
 * from the raw pair.
 */
package app.billing

import android.os.SystemClock
import com.android.billingclient.api.Purchase
import org.json.JSONException
import pl.bralavia.funnyweather.iab.IabException

data class PurchaseResult(
  val purchaseData: PurchaseData,
  val responseData: RawPurchaseData
) {
  /**
   * Stamped with the uptime clock at construction. Because it is declared in the body, it is left
   * out of equals, hashCode and copy.
   */
  val createdAt = CachedPurchaseRecord(SystemClock.uptimeMillis(), purchaseData)

  fun toPurchase(): Purchase = try {
    Purchase(responseData.json, responseData.signature)
  } catch (e: JSONException) {
    throw IabException(BillingResponse.BILLING_UNAVAILABLE, null, e)
  }

  override fun toString(): String {
    return "PurchaseResult{pData=$purchaseData, rData=$responseData}"
  }
}
