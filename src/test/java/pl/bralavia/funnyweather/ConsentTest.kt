package pl.bralavia.funnyweather

import android.preference.PreferenceManager
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.consent.ConsentManager
import app.consent.ConsentStatus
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

/** Consent: each screen's update through UMP, and the fallback when no form is available. */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val app get() = RuntimeEnvironment.getApplication() as LApplication

    @Test
    fun eachScreenUpdatesConsentAndTheMissingFormFallsBack() {
        DeviceHost.start()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("legal_stuff_accepted", true).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        DeviceHost.run(3)
        // the UMP stand-in: consent not required, no form available
        assertEquals(ConsentStatus.UPDATED_UNAVAILABLE, ConsentManager.stateFlow.value)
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
