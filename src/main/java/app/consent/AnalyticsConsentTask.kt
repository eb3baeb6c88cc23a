package app.consent

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType
import reporting.ErrorReporter

/**
 * Passes the consent outcome on to analytics: the ad consent types are granted while ads may be
 * requested ([canRequestAds] from the consent information) and denied otherwise. Runs on the
 * analytics executor, after the hits queued before it.
 */
class AnalyticsConsentTask(private val canRequestAds: Boolean) : Runnable {
    override fun run() {
        val status = if (canRequestAds) ConsentStatus.GRANTED else ConsentStatus.DENIED
        FirebaseAnalytics.getInstance(ErrorReporter.app()).setConsent(
            mapOf(
                ConsentType.AD_STORAGE to status,
                ConsentType.AD_USER_DATA to status,
                ConsentType.AD_PERSONALIZATION to status,
            )
        )
    }
}
