package pl.bralavia.funnyweather

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ads.AdLoader
import app.ads.AdLoader2
import app.location.LLocationService
import app.network.AdNetworkSelector
import pl.bralavia.funnyweather.llocation.LLocation
import app.placement.ActiveLocation
import com.google.android.gms.ads.AdView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.inmobi.sdk.InMobiSdk
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.shared.R as SharedR

/** Banner, native and interstitial ads from the network the code chooses, their no-fill, and none for premium. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    @After
    fun stop() = MainHost.stop()

    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Remote config values as if the server had sent them (activated). */
    private fun remote(vararg values: Pair<String, String>) {
        val config = RemoteConfigHandler.remoteConfig
        val cache = FirebaseRemoteConfig::class.java.getDeclaredField("activatedConfigsCache").apply { isAccessible = true }
            .get(config) as ConfigCacheClient
        val task = cache.put(ConfigContainer.newBuilder().replaceConfigsWith(mapOf(*values)).build())
        while (!task.isComplete) Thread.sleep(10)
    }

    @Test
    fun placementsRequestTheirNetworkAndHandleNoFill() {
        val activity = MainHost.startWithWeather()
        DeviceHost.run(5)
        // by default AdMob: the banner holds its label and AdMob's view; the stand-in's no-fill is logged as a failed request
        assertEquals(AdLoader2.DEFAULT, AdNetworkSelector.resolveAdNetwork())
        val banner = views(activity.bannerAd)
        assertTrue(banner.any { it is AdView })
        assertTrue(banner.any { it is TextView && it.text == activity.getString(SharedR.string.ad_label_banner) })
        val stats = AdStats.shared.get("MainActivity")!!
        assertTrue(stats.requests >= 1 && stats.failed >= 1)
        // the week list's native cards and the app-wide interstitial: requested, no fill, a retry after the backoff
        val loaders = AdLoader.instances.keys.toList()
        assertTrue(loaders.any { it.adNetwork == AdLoader2.DEFAULT && it.loadedAt == null && it.backoff.count > 0 })
        assertTrue(loaders.contains(ActiveLocation.WHOLE_APP.fallback))

        // the network choice: remote AD_NETWORK, and InMobi forced in the US and Poland (not elsewhere)
        remote("AD_NETWORK" to "inmobi")
        assertEquals(AdLoader2.INMOBI, AdNetworkSelector.resolveAdNetwork())
        remote("AD_NETWORK" to "applovin")
        assertEquals(AdLoader2.DEFAULT, AdNetworkSelector.resolveAdNetwork())
        // the stored fix in Warsaw, its country as Nominatim (the replacement server) gives it
        val here = LLocationService.locationState.value!!
        assertEquals("pl", here.country)
        remote("AD_NETWORK" to "default", "FORCE_INMOBI_IN_US_PL" to "true")
        assertEquals(AdLoader2.INMOBI, AdNetworkSelector.resolveAdNetwork())
        LLocationService.locationState.value = LLocation(here, country = "DE")
        assertEquals(AdLoader2.DEFAULT, AdNetworkSelector.resolveAdNetwork())
        LLocationService.locationState.value = here
        remote()
        // InMobi, started for the unpaid user, has the device's place
        assertEquals(here.latitude, InMobiSdk.getLocation().latitude, 1e-6)

        // premium (a purchase cached by the test): the banner goes
        FakeBilling.payByCache(app)
        DeviceHost.run(3)
        assertEquals(View.GONE, activity.bannerAd.visibility)
    }
}
