package app.billing

class ProductDetailsSuccess(
    products: ArrayList<*>
) : ProductDetailsResponse() {

    /**
     * Keeps the caller's list itself, so later changes to it show here.
     */
    val products: List<*> = products

    override fun equals(other: Any?): Boolean = other is ProductDetailsSuccess &&
        other.products == products

    override fun hashCode(): Int = 17 * 31 + products.hashCode()

    override fun toString(): String {
        val sizeStr = products.size.toString()
        return "ProductDetailsResponse\$Success{availableProducts:" + sizeStr + "}"
    }
}
