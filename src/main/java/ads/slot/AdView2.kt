package ads.slot

import app.theme.AppColors

/** A card a native-ad slot shows its ad in. */
interface AdView2 {
    fun setNativeAd(nativeAd: NativeAd2)

    fun setColors(colors: AppColors)

    /** Destroys the ad shown and clears the card. */
    fun destroyAd()
}
