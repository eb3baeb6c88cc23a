package app.billing

/** Answer to one product-details query: [ProductDetailsSuccess] or [ProductDetailsFailure]. */
sealed class ProductDetailsResponse
