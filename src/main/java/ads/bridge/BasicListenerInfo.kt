/*
 * Identifies a native ad request by unit name alone; equality, hashing and text all include the
 * fixed NativeAdViewManager format.
 */
package ads.bridge

class BasicListenerInfo(
    val adUnitName: String
) : AdRequestInfo {
    override fun getAdFormat(): String = "NativeAdViewManager"

    override fun getAdUnitId(): String = "unitName: $adUnitName"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BasicListenerInfo) return false
        // With adFormat fixed, two instances are equal exactly when their adUnitName values match.
        return getAdFormat() == other.getAdFormat() && adUnitName == other.adUnitName
    }

    /**
     * Built from the same fields that equals compares, so equal instances always hash alike.
     */
    override fun hashCode(): Int = getAdFormat().hashCode() * 31 + adUnitName.hashCode()

    override fun toString(): String = "BasicListenerInfo(tag=${getAdFormat()}, adUnitName=$adUnitName)"
}
