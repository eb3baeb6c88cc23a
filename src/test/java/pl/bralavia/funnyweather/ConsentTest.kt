package pl.bralavia.funnyweather

import android.preference.PreferenceManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.consent.ConsentManager
import app.consent.ConsentStatus
import com.inmobi.sdk.InMobiSdk
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import pl.bralavia.funnyweather.support.LApplication
import pl.bralavia.funnyweather.support.MainActivity
import pl.bralavia.funnyweather.support.SettingsActivity

/** Consent: each screen's update through UMP, the fallback when no form is available, the TCF string handed to InMobi. */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    @Test
    fun eachScreenUpdatesConsentAndTheMissingFormFallsBack() {
        DeviceHost.start()
        // a TCF string as a consent platform stores it (the UMP stand-in requires none and writes none)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit().putBoolean("legal_stuff_accepted", true).putString("IABTCF_TCString", "CQ1AAAAQ1AAAAFAAAENAAAAA").commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        DeviceHost.run(3)
        // the UMP stand-in: consent not required, no form available
        assertEquals(ConsentStatus.UPDATED_UNAVAILABLE, ConsentManager.stateFlow.value)
        // an unpaid start starts InMobi with the stored TCF string, and hands it each new one
        assertEquals("CQ1AAAAQ1AAAAFAAAENAAAAA", InMobiSdk.getGDPRConsent().getString(InMobiSdk.IM_GDPR_CONSENT_IAB))
        prefs.edit().putString("IABTCF_TCString", "CQ1BBBBQ1BBBBFAAAENAAAAA").commit()
        DeviceHost.run(1)
        assertEquals("CQ1BBBBQ1BBBBFAAAENAAAAA", InMobiSdk.getGDPRConsent().getString(InMobiSdk.IM_GDPR_CONSENT_IAB))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // the settings screen asked again (UPDATING until the answer)
        DeviceHost.run(2)
        assertEquals(ConsentStatus.UPDATED_UNAVAILABLE, ConsentManager.stateFlow.value)
        // the privacy options: no form to show, so the code's message says so
        val fragment = settings.supportFragmentManager.findFragmentByTag("LPreferenceFragment") as PreferenceFragmentCompat
        fragment.findPreference<Preference>("cmp")!!.performClick()
        DeviceHost.run(2)
        assertEquals(app.getString(R.string.consent_form_unavailable), ShadowToast.getTextOfLatestToast())
    }
}
