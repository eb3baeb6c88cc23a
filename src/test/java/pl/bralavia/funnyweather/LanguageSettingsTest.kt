package pl.bralavia.funnyweather

import android.preference.PreferenceManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import app.prefs.BooleanPreference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings -> language (stored and applied as the app's locale) and swear words (masked once switched off). */
@RunWith(RobolectricTestRunner::class)
class LanguageSettingsTest {
    @After
    fun stop() = MainHost.stop()

    @Test
    fun languageIsAppliedAndSwearWordsAreMasked() {
        val main = MainHost.startWithWeather()
        val settings = SettingsHost.open(main)
        val prefs = PreferenceManager.getDefaultSharedPreferences(main)

        // the language: stored, handed to the system as the app's locale, read back as the app's language
        SettingsHost.choose(settings, "lang_pref", settings.getString(R.string.language_polish))
        assertEquals("pl", prefs.getString("lang_pref", null))
        assertEquals("pl", AppCompatDelegate.getApplicationLocales()[0]!!.language)
        assertEquals(AppLanguage.POLISH, LocaleHelper.getAppLanguage(main))

        // swear words are shown until their switch is turned off; then the language's listed words are masked
        assertEquals("kurw cold", LocaleHelper.getLocalizedStrings(main).censor("kurw cold"))
        SettingsHost.pref<Preference>(settings, "profanity").performClick()
        assertFalse(BooleanPreference.PROFANITY.get(prefs))
        assertEquals("**** cold", LocaleHelper.getLocalizedStrings(main).censor("kurw cold"))
    }
}
