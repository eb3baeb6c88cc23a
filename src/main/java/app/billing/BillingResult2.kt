/*
 * Holds a billing response code and its debug message as a single value. Equality and hash cover
 * both fields, and the secondary constructor builds one from a library BillingResult.
 */
package app.billing

import com.android.billingclient.api.BillingResult

class BillingResult2(val code: BillingResponse, val dbgMsg: String) {

    /**
     * Response codes unknown to BillingResponse map to UNSPECIFIED instead of null.
     */
    constructor(from: BillingResult) : this((BillingResponse.fromCode(from.responseCode) ?: BillingResponse.UNSPECIFIED), from.debugMessage)

    /**
     * Only OK counts as success, and ProductDetailsFailure's constructor rejects any result for
     * which this returns true.
     */
    fun isOk(): Boolean = code == BillingResponse.OK

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BillingResult2) return false
        when {
            this.code != other.code -> return false
            this.dbgMsg != other.dbgMsg -> return false
        }
        return true
    }

    override fun hashCode(): Int = (code.hashCode() * 31) + dbgMsg.hashCode()

    override fun toString(): String = "BResult{code=$code, dbgMsg=$dbgMsg}"
}
