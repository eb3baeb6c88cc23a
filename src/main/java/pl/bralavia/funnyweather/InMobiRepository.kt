package pl.bralavia.funnyweather

import android.content.SharedPreferences
import app.theme.AppearancePrefsListener
import com.inmobi.sdk.InMobiSdk
import kotlinx.coroutines.Deferred
import org.json.JSONObject

/**
 * The InMobi SDK of this process: [fetcher] completes once InMobiSdk.init finished; consent and
 * location are handed to the SDK only after that (InitInMobiCoroutine, UpdateGdprConsentCoroutine).
 */
class InMobiRepository(val fetcher: Deferred<*>) : ConsentHost {

    /** Forwards a new TCF string from the default preferences to the SDK. */
    val prefsListener: SharedPreferences.OnSharedPreferenceChangeListener = AppearancePrefsListener(this, 2)

    override suspend fun updateGdprConsent(consent: String) {
        UpdateGdprConsentCoroutine(this, consent).run()
    }

    companion object {
        /** The consent object InMobi takes: GDPR applies and the IAB TCF v2 string. */
        @JvmStatic
        fun buildConsent(tcString: String): JSONObject =
            JSONObject()
                .put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
                .put(InMobiSdk.IM_GDPR_CONSENT_IAB, tcString)
    }
}
