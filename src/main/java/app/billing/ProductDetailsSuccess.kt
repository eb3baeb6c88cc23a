/*
 * Carries the product details list from a successful query. Equality and hash follow the list, and
 * toString shows only the product count, e.g. "availableProducts:3".
 */
package app.billing

import com.android.billingclient.api.ProductDetails

class ProductDetailsSuccess(
    products: List<ProductDetails>
) : ProductDetailsResponse() {

    val products: List<ProductDetails> = products

    override fun equals(other: Any?): Boolean = other is ProductDetailsSuccess &&
        other.products == products

    override fun hashCode(): Int = 17 * 31 + products.hashCode()

    override fun toString(): String {
        val sizeStr = products.size.toString()
        return "ProductDetailsResponse\$Success{availableProducts:" + sizeStr + "}"
    }
}
