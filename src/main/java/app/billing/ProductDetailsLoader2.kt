/*
 * Loads the list of products the user can buy or already owns. It splits every Product into
 * subscription and in-app queries and gets their details through ProductDetailsLoader. It then
 * queries existing purchases and publishes them to the view model's purchaseChannel, and only
 * after that merges the detail responses and throws on failure. Each returned detail becomes one
 * entry per one-time offer or subscription offer, with a status from the purchases, and the list
 * is sorted before it is returned.
 */
package app.billing

import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.QueryProductDetailsParams
import java.util.Collections
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.reduce
import app.log.Logger2
import pl.bralavia.funnyweather.iab.IabException

class ProductDetailsLoader2(val viewModel: SubscriptionsViewModel)
  : suspend () -> List<PurchasableProduct> {

  override suspend fun invoke()
    : List<PurchasableProduct> {

    val billingClient = viewModel.getBillingClient()

    val products = Product.values()
    val subs = ArrayList<QueryProductDetailsParams.Product>(products.size)
    val iaps = ArrayList<QueryProductDetailsParams.Product>(1)

    for (product in products) {
      // Each product goes into exactly one of the two query lists, chosen by isSubscription, and
      // its BillingClient type follows the same flag.
      val list = if (product.isSubscription) subs else iaps
      val productType = if (product.isSubscription) ProductType.SUBS else ProductType.INAPP
      list += QueryProductDetailsParams.Product.newBuilder()
        .setProductId(product.productId)
        .setProductType(productType)
        .build()
    }

    // coroutineScope supplies the scope the loader runs in, and it does not return until any
    // coroutines started in that scope have finished.
    val responses = coroutineScope { ProductDetailsLoader(iaps, billingClient, subs)(this) }

    // A failed purchase query is only logged in debug builds and counts as no purchases. Products
    // then appear unowned instead of aborting the load.
    val purchases: List<PurchaseResult> = try {
      queryPurchases(billingClient)
    } catch (e: IabException) {
      if (Logger2.isDebugBuild) {
        e.log("SubscriptionsViewModel")
      }
      emptyList()
    }

    // The purchases are published before the details are checked, so the channel gets a read-only
    // snapshot even when the details query fails below.
    viewModel.purchaseChannel.set(Collections.unmodifiableList(ArrayList(purchases)))

    // For example, Success[a] and Success[b] give Success[a, b], while Success[a] and Failure(f)
    // give Failure(f).
    val response = responses.reduce(MergeDetailsLambda())

    if (response !is ProductDetailsSuccess) {
      throw IabException((response as ProductDetailsFailure).result)
    }

    val purchasableProducts = ArrayList<PurchasableProduct>(8)

    for (details in response.products) {
      val productId = details.productId

      // Product types other than INAPP and SUBS match no branch and add nothing.
      when (details.productType) {
        ProductType.INAPP -> {
          val offer = details.oneTimePurchaseOfferDetails ?:
            throw IabException(message = "No offers for product: $productId")

          val product = try {
            // findProduct throws IllegalArgumentException for an id that matches no Product. The
            // whole load then fails as an ERROR IabException.
            findProduct(productId)
          } catch (e: IllegalArgumentException) {
            throw IabException(BillingResponse.ERROR, cause = e)
          }

          val status = statusOf(product, purchases)

          // A null status means the product is not available and not owned, so it is left out.
          if (status != null) {
            // OWNED entries get no price, so only buyable entries show one.
            val price = if (status == ProductStatus.PURCHASABLE || status == ProductStatus.CHANGEABLE)
              offer.formattedPrice else null
            val info = ProductInfo(product, null, null, details.description, details.name,
              price, 0, null, "")
            purchasableProducts += PurchasableProduct(info, details, null, status)
          }
        }
        ProductType.SUBS -> {
          // An empty offer list is treated the same as a missing one.
          val offers = details.subscriptionOfferDetails?.takeIf { it.isNotEmpty() } ?:
            throw IabException(message = "No offers for product: $productId")

          // Every offer becomes its own entry, carrying its offerToken for the purchase flow.
          for (offer in offers) {
            val phases = offer.pricingPhases.pricingPhaseList
            if (phases.isEmpty()) {
              throw IabException(message = "No pricing for product: $productId")
            }
            if (phases.size > 2) {
              throw IabException(message =
                "More than 2 pricing phases (trial and base plan) are not supported. Product: $productId")
            }

            // A free first phase of two is the trial; its cycle count is kept.
            val firstPhase = phases.first()
            // For example, phases [free, P1W, 1 cycle] and [paid, P1M] give trialCycles 1. A
            // single paid phase, or a paid introductory phase followed by the base plan, gives 0.
            val trialCycles = if (phases.size > 1 && firstPhase.priceAmountMicros == 0L)
              firstPhase.billingCycleCount else 0

            val product = try {
              findProduct(productId)
            } catch (e: IllegalArgumentException) {
              throw IabException(BillingResponse.ERROR, cause = e)
            }

            val status = subscriptionStatusOf(product, purchases)

            if (status != null) {
              // The last phase is the base plan, so its price is the one shown.
              val lastPhase = phases.last()
              val price = if (status == ProductStatus.PURCHASABLE || status == ProductStatus.CHANGEABLE)
                lastPhase.formattedPrice else null
              // With a single phase, the trial and base periods are the same billingPeriod.
              val info = ProductInfo(product, offer.basePlanId, offer.offerId, details.description,
                details.name, price, trialCycles, firstPhase.billingPeriod, lastPhase.billingPeriod)
              purchasableProducts += PurchasableProduct(info, details, offer.offerToken, status)
            }
          }
        }
      }
    }
    // The order comes from PurchasableProduct's own comparison.
    purchasableProducts.sort()

    return purchasableProducts
  }

  private fun statusOf(product: Product, purchases: List<PurchaseResult>): ProductStatus? {
    // Ownership is checked before availability, so an owned product that is no longer available
    // still appears as OWNED.
    if (purchases.any { it.purchaseData.productId == product })
      return ProductStatus.OWNED

    if (!product.isAvailable())
      return null

    return ProductStatus.PURCHASABLE
  }

  private fun subscriptionStatusOf(product: Product, purchases: List<PurchaseResult>?): ProductStatus? {
    if (purchases == null)
      return ProductStatus.PURCHASABLE

    if (purchases.any { it.purchaseData.productId == product })
      return ProductStatus.OWNED

    if (!product.isAvailable())
      return null

    // The perpetual unlock makes subscriptions pointless.
    if (purchases.any { it.purchaseData.productId == Product.PERPETUAL_UNLOCK })
      return null

    // For example, owning another subscription gives CHANGEABLE, and owning nothing gives
    // PURCHASABLE.
    return if (purchases.isNotEmpty()) ProductStatus.CHANGEABLE else ProductStatus.PURCHASABLE
  }
}
