/*
 * Wraps a non-OK BillingResult2 as a failed product-details response, with equality and hash taken
 * from that result. Constructing it with an OK result throws IllegalArgumentException.
 */
package app.billing

class ProductDetailsFailure(
    val result: BillingResult2
) : ProductDetailsResponse() {
    init {
        require(!result.isOk()) { "Result must be unsuccessful. Got: ${result}" }
    }

    override fun equals(other: Any?): Boolean = other is ProductDetailsFailure &&
        other.result == result

    override fun hashCode(): Int = 17 * 31 + result.hashCode()

    override fun toString(): String = "ProductDetailsResponse\$Failure{result=$result}"
}
