/*
 * Sends app analytics to Firebase: a shared instance built with type 0 turns ad, paywall, location
 * search, text-to-speech, screen and other app events into parameter bundles and passes them to
 * the inherited logEvent. processRequest takes a separate path. It waits for the misc and remote
 * config sources and resolves the weather provider. It then writes the same device and install
 * facts as crash report keys, when crash logging is on, and as analytics user properties. The
 * sizes given to the Bundle constructors only hint capacity.
 */
package pl.bralavia.funnyweather

import android.os.Bundle
import app.ads.AdError2
import app.ads.AdRevenue
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.firebase.analytics.FirebaseAnalytics
import config.ConfigSource
import com.google.firebase.crashlytics.FirebaseCrashlytics as CrashReporter
import app.weather.forecast.ProviderInfo
import app.weather.forecast.WeatherProviderSelector
import app.util4.AppUtils2
import messages.UiMessage
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.support.LApplication
import app.util.RuntimeInfo

class AnalyticsLogger(type: Int) : AnalyticsHelper(type) {

    companion object {
        /**
         * Single shared logger used by sendEvent, exposed to other callers as a static field.
         */
        @JvmField val instance = AnalyticsLogger(0)

        /** Logs through the shared [instance]. */
        fun sendEvent(bundle: Bundle?, event: String) = instance.logEvent(bundle, event)

        @JvmStatic
        fun appUpdateBundle(info: AppUpdateInfo): Bundle {
            return Bundle(2).apply {
                putInt("staleness_days", info.clientVersionStalenessDays() ?: 0)
                putInt("to_version_code", info.availableVersionCode())
            }
        }
    }

    override suspend fun processRequest(app: BaseApplication, providerInfo: ProviderInfo?) {
        // Suspends until both config sources report done, before any value below is read.
        AsyncInitManager.awaitAll(ConfigSource.MISC, ConfigSource.REMOTE_CONFIG)

        val installInfo = app.installInfo
        val lpr = (app as LApplication).hasLpr()
        // A provider passed in by the caller wins; otherwise it is resolved from the preferences
        // and the LPR flag.
        val wProviderInfo = providerInfo ?: WeatherProviderSelector.resolveProvider(app.prefs, lpr, null)
        val processorCount = Runtime.getRuntime().availableProcessors()
        val standbyBucketName = LocaleHelper.getStandbyBucketName(app)

        // With crash reporting off this is null, so crash keys are skipped.
        val crashReporter = if (app.crashLogger != null) CrashReporter.getInstance() else null
        val runtimeCflags = RuntimeInfo.getRuntimeCompilationMode()
        val provider = wProviderInfo.providerToUse
        if (crashReporter != null) {
            val keys = crashReporter
            keys.setCustomKey("LPR", lpr.toString())
            keys.setCustomKey("debug_dev", false.toString())
            crashReporter.setCustomKey("lng", LocaleHelper.getAppLanguage(app).code)
            crashReporter.setCustomKey("WPROVIDER", provider.id)
            crashReporter.setCustomKey("installer", installInfo?.installer ?: "unknown")
            // Null install info gives "false" here, while the matching user property below gives
            // "unknown" for the same case.
            keys.setCustomKey("toor", (installInfo != null && installInfo.isPreRelease).toString())
            crashReporter.setCustomKey("standby_bckt", standbyBucketName)
            keys.setCustomKey("available_processors", processorCount.toString())
            crashReporter.setCustomKey("dex_optimization", runtimeCflags)
        }
        FirebaseAnalytics.getInstance(app).run {
            setUserProperty("wprovider", provider.id)
            setUserProperty("debug_dev", "false")
            setUserProperty("lpr", lpr.toString())
            setUserProperty("toor", if (installInfo != null) installInfo.isPreRelease.toString() else "unknown")
            setUserProperty("installer", installInfo?.installer ?: "unknown")
            setUserProperty("standby_bckt", standbyBucketName)
            setUserProperty("available_processors", processorCount.toString())
            setUserProperty("dex_optimization", runtimeCflags)
        }
    }

    fun logAdViewLoadFailure(errorCode: AdError2?, adType: AdType, adUnit: String) {
        val bundle = Bundle(3)
        val code = errorCode?.code
        // A missing error or code is sent as a null parameter; otherwise the code is converted to
        // snake case.
        bundle.putString("error_code", if (code == null) null else AppUtils2.toSnakeCase(code))
        bundle.putString("ad_format", adType.key)
        bundle.putString("ad_unit_name", adUnit)
        logEvent(bundle, "ad_view_load_failure")
    }

    /** An event of the banner or native ad of [adUnit] (impressions). */
    fun logBannerAction(adUnit: String, event: String) {
        val bundle = Bundle(1)
        bundle.putString("ad_unit_name", adUnit)
        logEvent(bundle, event)
    }

    fun logAdRevenue(eventName: String, adType: AdType, adUnit: String, revenue: AdRevenue?) {
        // Without revenue the event is still logged, with no parameters at all.
        val bundle = if (revenue != null) {
            Bundle(5).apply {
                putString("currency", revenue.currency)
                putDouble("value", revenue.amount)
                putString("ad_unit_name", adUnit)
                // The same ad unit is sent twice, under ad_unit_name and l_ad_unit.
                putString("l_ad_unit", adUnit)
                putString("ad_format", adType.key)
            }
        } else {
            null
        }
        logEvent(bundle, eventName)
    }

    fun logDiscovery(name: String) {
        logEvent(AnalyticsHelper.valueBundle(AppUtils2.toSnakeCase(name)), "discovery")
    }

    fun logInfoMessage(message: UiMessage, type: UiMessageAction) {
        // The event name is "info_msg_" followed by the action key, and the value is the message
        // id as text.
        val eventName = "info_msg_" + type.key
        logEvent(AnalyticsHelper.valueBundle(message.id.toString()), eventName)
    }

    fun logPremiumPaywall(itemId: String?, feature: String) {
        val bundle = Bundle(2)
        bundle.putString("method", feature)
        bundle.putString("item_id", itemId)
        logEvent(bundle, "premium_pref_paywall")
    }

    // action is 1..4; method is 0 when absent, otherwise 1..2
    fun logCustomLocationAction(action: Int, method: Int) {
        val bundle = Bundle(2)
        // Only 1 to 4 map to an item id; any other action throws before anything is logged.
        val itemId = when (action) {
            1 -> "autocomp_sess_begin"
            2 -> "autocomp_hit"
            3 -> "apply_loc"
            4 -> "map_interaction"
            else -> throw NullPointerException()
        }
        bundle.putString("item_id", itemId)
        // With method 0 the bundle carries only item_id; e.g. action 2 with method 1 logs
        // item_id=autocomp_hit and method=map_pick.
        if (method != 0) {
            val methodName = when (method) {
                1 -> "map_pick"
                2 -> "text_search"
                else -> throw NullPointerException()
            }
            bundle.putString("method", methodName)
        }
        logEvent(bundle, "cust_loc_action")
    }

    fun logPremiumPromo(itemId: String?) {
        val bundle = Bundle(2)
        bundle.putString("method", "regular")
        bundle.putString("item_id", itemId)
        logEvent(bundle, "premium_promo")
    }

    fun logTts(screenName: String?, label: String, readAll: Boolean) {
        // Starts from the helper's label bundle and adds the screen name and the read-all flag to
        // it.
        val bundle = AnalyticsHelper.labelBundle(label)
        bundle.putString("screen_name", screenName)
        bundle.putBoolean("tts_read_all", readAll)
        logEvent(bundle, "tts")
    }

    /** Logs a Firebase screen view of [screenName] (e.g. a dialog shown as a "pseudo_screen"). */
    fun logScreen(screenName: String, screenClass: String) {
        val bundle = Bundle(2)
        // Standard Firebase screen_view keys, so the event is reported as a screen view and not as
        // a custom event.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass)
        logEvent(bundle, FirebaseAnalytics.Event.SCREEN_VIEW)
    }
}
