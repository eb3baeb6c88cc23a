/*
 * Manages an activity's banner ad view across its lifecycle: onStart loads and resumes it when
 * shouldShowBanner allows, onStop pauses it, onDestroy destroys it, and darkness changes
 * re-evaluate whether it should show. The view is found lazily through a resettable delegate.
 * Stop, destroy and visibility updates first check whether that lookup has already happened, and
 * skip the banner if it has not. bannerLoaded limits the listener setup and first load to a single
 * pass.
 */
package pl.bralavia.funnyweather

import app.ads.AnalyticsAdListener
import android.view.View
import androidx.lifecycle.Lifecycle
import delegates.ResettableLazy
import pl.bralavia.funnyweather.support.AdBannerView
import app.theme.AppColors

abstract class BannerAdActivity : BaseActivity() {

    abstract val adUnitId: String

    abstract val adLabel: String

    var bannerLoaded = false
    var bannerHiddenByUser = false

    private val bannerAdDelegate = ResettableLazy<AdBannerView> { findViewById(R.id.adView) }

    var bannerAd: AdBannerView by bannerAdDelegate

    fun loadBannerAd() {
        bannerAd.visibility = View.VISIBLE

        // Visibility is restored on every call, but the wrapper reset, listener and load run only
        // while bannerLoaded is false.
        if (bannerLoaded) return
        bannerAd.bannerWrapperHolder.reset()

        bannerAd.adListener = AnalyticsAdListener(AdTypeBanner.BANNER, adLabel, true)

        // A view that is already resumed gets load(); otherwise resume() is called instead.
        if (bannerAd.isResumed) {
            bannerAd.load()
        } else {
            bannerAd.resume()
        }
        bannerLoaded = true
    }

    override fun setColors(colors: AppColors) {
        super.setColors(colors)
        bannerAd.setColors(colors)
    }

    override fun onStop() {
        if (bannerAdDelegate.cachedValue != null) {
            bannerAd.pause()
        }
        super.onStop()
    }

    override fun onDarknessChanged(night: Boolean) {
        updateBannerVisibility(shouldShowBanner())
    }

    override fun onStart() {
        super.onStart()
        if (shouldShowBanner()) {
            loadBannerAd()
            bannerAd.resume()
        }
    }

    override fun onDestroy() {
        if (bannerAdDelegate.cachedValue != null) {
            bannerAd.destroy()
        }
        super.onDestroy()
    }

    fun updateBannerVisibility(show: Boolean) {
        // Does nothing until bannerAd has been read at least once, for example by onStart or
        // loadBannerAd.
        if (bannerAdDelegate.cachedValue == null) return

        if (show) {
            loadBannerAd()
            // Resumes only once the activity is started; if it is not yet started, onStart resumes
            // the banner later.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                bannerAd.resume()
            }
        } else {
            bannerAd.pause()
            bannerAd.visibility = View.GONE
        }
    }

    fun shouldShowBanner(): Boolean = app.areAdsEnabled() && !bannerHiddenByUser
}
