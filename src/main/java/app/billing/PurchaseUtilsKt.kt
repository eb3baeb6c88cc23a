/*
 * Helpers for billing lookups and purchases. They map product ids and response codes to their
 * enums, fetch in-app and subscription purchases together, and store a purchase in
 * SharedPreferences.
 */
package app.billing

import android.content.SharedPreferences
import android.util.Pair
import androidx.core.util.component1
import androidx.core.util.component2
import app.lson.LsonUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingResult
import app.billing.PurchaseUtils.addPurchases
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import pl.bralavia.funnyweather.iab.IabException

/**
 * This is a linear scan over Product, and unknown ids throw IllegalArgumentException.
 */
fun findProduct(id: String): Product = Product.values()
  .firstOrNull { id == it.productId }
  ?: throw IllegalArgumentException("Unknown product id: $id")

suspend fun queryPurchases(billingClient: BillingClient): List<PurchaseResult> {
  val purchases = ArrayList<PurchaseResult>(2)

  val iapDeferred = CompletableDeferred<Pair<BillingResult, List<Purchase>>>()
  val subsDeferred = CompletableDeferred<Pair<BillingResult, List<Purchase>>>()

  coroutineScope {
    // Both requests are started before either result is awaited, so the two queries can run at the
    // same time. Their callbacks complete the matching deferreds.
    billingClient.queryPurchasesAsync(
      QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build()
    ) { result, list -> iapDeferred.complete(Pair(result, list)) }
    billingClient.queryPurchasesAsync(
      QueryPurchasesParams.newBuilder().setProductType(ProductType.SUBS).build()
    ) { result, list -> subsDeferred.complete(Pair(result, list)) }
  }

  // The in-app result is checked first. A failure there throws without waiting for the
  // subscription result, and nothing collected so far is returned.
  val (inAppRes, inAppPurchases) = iapDeferred.await()

  if (inAppRes.responseCode != BillingResponseCode.OK)
    throw IabException(inAppRes)

  addPurchases(inAppPurchases, purchases)

  val (subsRes, subsPurchases) = subsDeferred.await()

  if (subsRes.responseCode != BillingResponseCode.OK)
    throw IabException(subsRes)

  // In-app purchases come before subscriptions in the returned list.
  addPurchases(subsPurchases, purchases)

  return purchases
}

/**
 * Only the first purchase in iteration order is stored, and an empty collection removes the key.
 * Nothing is written until the caller commits or applies the editor.
 */
fun savePurchases(editor: SharedPreferences.Editor, validPurchases: Collection<PurchaseResult>) {
  if (validPurchases.isEmpty()) {
    editor.remove("purchase_data")
  } else {
    val data = validPurchases.first().purchaseData
    editor.putString("purchase_data", LsonUtils.serialize(data))
  }
}

/**
 * Returns null for codes that match no BillingResponse.
 */
fun findByCode(code: Int): BillingResponse? =
  BillingResponse.values().firstOrNull { it.code == code }
