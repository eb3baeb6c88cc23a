package app.consent

import pl.bralavia.funnyweather.Analytics
import threading.handler.HandlerExecutor

/**
 * After the consent form was dismissed, passes the current canRequestAds on to analytics, also
 * when no activity is left to request the consent information again.
 */
class ConsentChangedTask : Runnable {
    override fun run() {
        val info = ConsentManager.consentInfo ?: return
        (Analytics.helper.sync as HandlerExecutor).execute(AnalyticsConsentTask(info.canRequestAds()))
    }
}
