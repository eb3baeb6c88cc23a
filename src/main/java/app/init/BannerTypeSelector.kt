package app.init

import ads.bridge.BannerType
import app.log.Logger2 as Logger
import pl.bralavia.funnyweather.NotificationSettings

/** Chooses the AdMob banner type: an override first, then the remote setting. */
object BannerTypeSelector {

    @JvmStatic
    fun getBannerType(): BannerType {
        val overridden = BannerType.overridden
        if (overridden != null) {
            Logger.info("AdMobBanner", "BannerType: using overridden: ${overridden.key}")
            return overridden
        }
        // A missing key falls back to the default quietly. An unknown key is reported through
        // Logger.softAssert and also falls back to the default.
        val key = NotificationSettings.ADMOB_BANNER_TYPE.getString() ?: return BannerType.default
        for (type in BannerType.entries) {
            if (type.key == key) {
                return type
            }
        }
        Logger.softAssert(false, IllegalArgumentException("No type for key: $key"))
        return BannerType.default
    }
}
