/*
 * Drives one settings screen through MainHost, SettingsHost and DeviceHost. Each step clicks a
 * preference or a dialog button, then checks the stored default preference, the next started
 * intent, the latest dialog or the latest toast. The unpaid checks must come first, because
 * makePremium is called only afterwards and settings are then reopened. That way the same
 * frequency choice is seen once refused and once stored. The test reads the default shared
 * preferences directly, the same store both settings screens write.
 */
package pl.bralavia.funnyweather

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import androidx.preference.Preference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.bralavia.funnyweather.support.PlacePickerActivity
import pl.bralavia.funnyweather.support.SettingsActivity
import pl.bralavia.funnyweather.support.SubscriptionsActivity
import pl.bralavia.funnyweather.shared.R as SharedR

/**
 * The premium-only sync frequency behind the paywall (unpaid: the code's dialog, its buttons to the subscriptions
 * screen and the rewarded flow, the value kept; premium: stored), and the settings that open other screens.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsLinksTest {
    /**
     * MainHost.stop runs after the test whether it passed or failed.
     */
    @After
    fun stop() = MainHost.stop()

    @Test
    fun thePaywallRefusesAnUnpaidUserAndTheLinksOpenTheirScreens() {
        val main = MainHost.startWithWeather()
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)
        // the phone's TTS settings screen
        shadowOf(main.packageManager).addActivityIfNotPresent(ComponentName("com.android.settings", "Tts"))
        // The activity and its TTS_SETTINGS filter with the default category are registered on the
        // shadow package manager, so the tts row's intent has an activity to resolve to in this
        // host.
        shadowOf(main.packageManager).addIntentFilterForActivity(ComponentName("com.android.settings", "Tts"),
            IntentFilter("com.android.settings.TTS_SETTINGS").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        val settings = SettingsHost.open(main)

        // unpaid: a premium-only choice opens the paywall and is not kept
        assertNull(SettingsHost.prefOrNull(settings, "manage_pro_subs"))
        val frequency = SettingsHost.pref<pl.bralavia.funnyweather.support.LListPreference>(settings, "auto_sync_freq")
        assertTrue(frequency.isDisplayingPremiumIndicator)
        // The label shown in the list is used, since choose picks an entry by its text; the same
        // choice's code is what the premium screen later stores.
        val choice = SyncFrequency.choices.last().label(main.resources).toString()
        SettingsHost.choose(settings, "auto_sync_freq", choice)
        val paywall = SettingsHost.dialog()
        assertEquals(main.getString(SharedR.string.yes_purchase), paywall.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // A null default shows the key is absent altogether, not set to some other value.
        assertNull(prefs.getString("auto_sync_freq", null))
        paywall.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(SubscriptionsActivity::class.java.name, SettingsHost.next()?.component?.className)
        // Choosing the same entry again brings the paywall back, which also shows the first
        // refusal kept nothing.
        SettingsHost.choose(settings, "auto_sync_freq", choice)
        val again = SettingsHost.dialog()
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        // After two DeviceHost.run steps from the neutral button, a different dialog from the
        // paywall must be the latest one and showing.
        DeviceHost.run(2)
        assertNotSame(again, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()

        // tts, the consent privacy options, the place picker
        SettingsHost.pref<Preference>(settings, "tts").performClick()
        assertEquals("com.android.settings.TTS_SETTINGS", SettingsHost.next()?.action)
        SettingsHost.pref<Preference>(settings, "cmp").performClick()
        // One DeviceHost.run step is taken before the latest toast is read; it must be the
        // consent-unavailable text.
        DeviceHost.run(1)
        assertEquals(main.getString(SharedR.string.consent_form_unavailable), ShadowToast.getTextOfLatestToast())
        SettingsHost.pref<Preference>(settings, "auto_locate_switch").performClick()
        MainHost.opens(SettingsHost.next(), PlacePickerActivity::class.java)

        // premium (set by the test): the frequency is stored, and the subscriptions can be managed
        SettingsHost.makePremium()
        // A fresh screen is opened because the first one was built while unpaid, when
        // manage_pro_subs was missing.
        val premium = SettingsHost.open(main)
        SettingsHost.choose(premium, "auto_sync_freq", choice)
        // The stored value is the choice's code, not the label that was chosen.
        assertEquals(SyncFrequency.choices.last().code, prefs.getString("auto_sync_freq", null))
        SettingsHost.pref<Preference>(premium, "manage_pro_subs").performClick()
        assertEquals(SubscriptionsActivity::class.java.name, SettingsHost.next()?.component?.className)
    }
}
