/*
 * Describes one AdMob banner request by unit name and banner type, with value equality so that
 * equal requests compare and hash alike.
 */
package ads.bridge

class AdMobBannerInfo(
    val adUnitName: String,
    val bannerType: BannerType
) : AdRequestInfo {
    override fun getAdFormat(): String = "AdMobBanner"

    /**
     * Returns a description rather than a raw id: with adUnitName "home" and a type labelled
     * "smart", it gives "unitName: home, bannerType=smart".
     */
    override fun getAdUnitId(): String = "unitName: $adUnitName, bannerType=${bannerType.label}"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdMobBannerInfo) return false
        return adUnitName == other.adUnitName && bannerType === other.bannerType
    }

    /**
     * adFormat is the same constant for every instance, so hashing it stays consistent with equals.
     */
    override fun hashCode(): Int = (getAdFormat().hashCode() * 31 + adUnitName.hashCode()) * 31 + bannerType.hashCode()

    override fun toString(): String = "BannerInfo(tag=AdMobBanner, adUnitName=$adUnitName, bannerType=$bannerType)"
}
