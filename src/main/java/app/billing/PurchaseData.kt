package app.billing

import com.google.gson.Gson

/**
 * Data of a single purchase.
 *
 * @constructor
 * @param isAutoRenewing True if it is auto renewing subscription.
 * @param orderId Order identifier of this receipt/purchase.
 * @param packageName Package name of a purchased application.
 * @param productId Information of a purchased product.
 * @param purchaseState State of the purchase.
 */
class PurchaseData(
    val isAutoRenewing: Boolean,
    val orderId: String?,
    val packageName: String?,
    val productId: Product,
    val purchaseTime: Long,
    val purchaseState: Int,
    val developerPayload: String,
    val purchaseToken: String?,
) {

    /**
     * Two purchases are equal only when all eight fields match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PurchaseData) return false
        if (this.isAutoRenewing != other.isAutoRenewing) return false
        if (this.orderId != other.orderId) return false
        if (this.packageName != other.packageName) return false
        if (this.productId != other.productId) return false
        if (this.purchaseTime != other.purchaseTime) return false
        if (this.purchaseState != other.purchaseState) return false
        if (this.developerPayload != other.developerPayload) return false
        if (this.purchaseToken != other.purchaseToken) return false

        return true
    }

    /**
     * Uses the same eight fields as equals, and a null orderId, packageName or purchaseToken
     * hashes to 0 through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int {
        var result = isAutoRenewing.hashCode()
        result = 31 * result + orderId.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + productId.hashCode()
        result = 31 * result + purchaseTime.hashCode()
        result = 31 * result + purchaseState
        result = 31 * result + developerPayload.hashCode()
        result = 31 * result + purchaseToken.hashCode()
        return result
    }

    override fun toString() = """PurchaseData(isAutoRenewing=$isAutoRenewing, orderId=$orderId, packageName=$packageName, productId=$productId, purchaseTime=$purchaseTime, purchaseState=$purchaseState, developerPayload=$developerPayload, purchaseToken=$purchaseToken)"""

    /**
     * PUBLICATION mode may build more than one Gson when threads race, but every caller gets the
     * first stored instance.
     */
    companion object {
        /** Shared [Gson] instance for (de)serializing purchase data. */
        val gson: Gson by lazy(LazyThreadSafetyMode.PUBLICATION) { Gson() }
    }
}
