/*
 * Pairs a purchase with a time in milliseconds and a consumed flag that can still change. toString
 * prints the time as a date with zone, followed by the product and order ids.
 */
package app.billing

import app.util4.AppUtils
import java.util.concurrent.atomic.AtomicBoolean

class CachedPurchaseRecord(val timeMillis: Long, val purchase: PurchaseData) {

    /**
     * Starts false and is the only part of the record that can change after construction; as an
     * AtomicBoolean it can be set from several threads without a lock.
     */
    val consumed: AtomicBoolean = AtomicBoolean(false)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CachedPurchaseRecord) return false
        when {
            this.timeMillis != other.timeMillis -> return false
            this.purchase != other.purchase -> return false
            this.consumed != other.consumed -> return false
        }
        return true
    }

    override fun hashCode(): Int = ((timeMillis.hashCode() * 31) + purchase.hashCode()) * 31 + consumed.hashCode()

    override fun toString(): String {
        val dateStr = AppUtils.formatDateTimeWithZone(timeMillis, null)
        val productStr = purchase.productId
        return "CachedLpr{time=$dateStr, prod=$productStr, gpa=${purchase.orderId}}"
    }
}
