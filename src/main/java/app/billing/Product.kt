package app.billing

/**
 * The premium products sold on Google Play. The old ids (without `_2`) are no longer sold; their
 * cached entries are removed by ResetPreferencesAction.
 */
enum class Product(
    /** Play product id. */
    val productId: String,
    /** A subscription (SUBS), otherwise a one-time in-app product (INAPP). */
    val isSubscription: Boolean,
    private val available: Boolean,
) {
    HALF_YEAR("lfw_premium_half_year_2", true, true),
    ANNUAL("lfw_premium_annual_2", true, true),
    /** Legacy lifetime unlock: no longer offered, still honoured (and consumed) for its owners. */
    PERPETUAL_UNLOCK("lfw_premium_perpetual", false, false);

    val id: String
        get() = productId

    /** Offered to users who don't own it. */
    fun isAvailable(): Boolean = available

    companion object {
        /** @throws IllegalArgumentException for an id no constant carries. */
        @JvmStatic
        fun fromId(id: String): Product =
            entries.firstOrNull { it.productId == id } ?: throw IllegalArgumentException("Unknown product id: $id")
    }
}
