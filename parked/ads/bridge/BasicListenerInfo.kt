package ads.bridge

class BasicListenerInfo(
    val adUnitName: String
) : AdRequestInfo {
    /**
     * Constant for every instance, so equality and hashing rest on adUnitName alone.
     */
    override val tag: String = "NativeAdViewManager"

    override val adUnitId: String
        get() = "unitName: $adUnitName"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BasicListenerInfo) return false
        // With tag fixed, two instances are equal exactly when their adUnitName values match.
        return tag == other.tag && adUnitName == other.adUnitName
    }

    override fun hashCode(): Int = tag.hashCode() * 31 + adUnitName.hashCode()

    override fun toString(): String = "BasicListenerInfo(tag=$tag, adUnitName=$adUnitName)"
}
