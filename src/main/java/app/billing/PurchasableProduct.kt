package app.billing

import com.android.billingclient.api.ProductDetails
import com.google.common.base.MoreObjects

/**
 * Entry of the screen. Holds all information that is required to reconstruct on-screen layout
 * and perform a requested purchase operation.
 *
 * @constructor
 * @param productInfo General information of the product.
 * @param productDetails The product details requested by query functions.
 * @param offerId Pre-selected offer identifier.
 * @param status Availability status of the corresponding entry.
 */
data class PurchasableProduct(
    val productInfo: ProductInfo,
    val productDetails: ProductDetails,
    val offerId: String?,
    val status: ProductStatus
) : Comparable<PurchasableProduct> {

    /**
     * Order follows the total billing length of productInfo, and a result of 0 does not imply
     * equality, which the data class bases on all four fields.
     */
    override fun compareTo(other: PurchasableProduct) =
        productInfo.compareTo(other.productInfo)

    /**
     * productDetails and offerId are left out of this text.
     */
    override fun toString(): String =
        MoreObjects.toStringHelper("PurchasableProductInfo")
            .addValue("productDetails=$productInfo")
            .addValue("status=$status")
            .toString()
}
