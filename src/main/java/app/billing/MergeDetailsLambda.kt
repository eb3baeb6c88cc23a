/*
 * Merges two product detail responses into one. Two successes are combined in order, and any
 * failure wins over a success. The fields only keep the pair from the most recent call.
 */
package app.billing

class MergeDetailsLambda
  : suspend (ProductDetailsResponse, ProductDetailsResponse) -> ProductDetailsResponse {

  lateinit var current: ProductDetailsResponse
  lateinit var other: ProductDetailsResponse

  override suspend fun invoke(c: ProductDetailsResponse, o: ProductDetailsResponse)
    : ProductDetailsResponse {

    this.current = c
    this.other = o

    // Copying the mutable lateinit fields into locals lets the `when` branches smart-cast them,
    // which Kotlin does not allow on `var` properties.
    val current = this.current
    val other = this.other

    // Two successes are concatenated; otherwise the first failure wins.
    return when (current) {
    is ProductDetailsSuccess -> when (other) {
    is ProductDetailsSuccess -> ProductDetailsSuccess(current.products + other.products)
    is ProductDetailsFailure -> other
    }
    is ProductDetailsFailure -> current
    }
  }
}
