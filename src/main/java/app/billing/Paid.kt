/*
 * Marks pro status as paid; equality and hash use only productId, so two purchases of one product
 * are equal.
 */
package app.billing

class Paid(val purchase: PurchaseData) : ProStatus {

    override fun equals(other: Any?): Boolean = other is Paid &&
        other.purchase.productId == purchase.productId

    override fun hashCode(): Int = purchase.productId.hashCode()

    override fun toString(): String = "Paid(purchase=$purchase)"
}
