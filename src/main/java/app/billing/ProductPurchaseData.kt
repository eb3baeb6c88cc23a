/*
 * Holds a product together with its purchase JSON and signature, either of which may be null.
 */
package app.billing

class ProductPurchaseData(
  val productInfo: PurchasableProduct,
  val json: String?,
  val signature: String?
)
