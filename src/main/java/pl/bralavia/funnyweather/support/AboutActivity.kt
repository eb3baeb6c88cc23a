/*
 * Builds the About-and-help preference screen and a timed color animation with a toast.
 * AboutActivity supplies the fragment and title, plus startColorAnimation. The nested fragment
 * loads the preference XML and wires each entry to a listener, mostly PreferenceClickHandler
 * chosen by an integer index. It removes hidden entries when the application's prefs are not
 * ready, picks titles for the weather-provider entries and then launches AboutProvidersCoroutine.
 * startColorAnimation shows a toast and animates the window background through the palette. After
 * a delay it reapplies theme colors and cancels the toast.
 */
package pl.bralavia.funnyweather.support

import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.PreferenceScreen

import kotlinx.coroutines.launch

import pl.bralavia.funnyweather.shared.R

import app.about.JokesUnlockClickListener
import app.dispatch2.CrashTestClickListener
import app.listeners.JokesPreferenceListener
import reporting.ErrorReporter
import app.secret.SecretSettingAlpha
import app.secret.SecretSettingBravo
import app.secret.SecretSettingCharlie
import app.secret.SecretSettingDelta
import app.secret.SecretSettingEcho
import app.secret.SecretSettingFoxtrot
import app.secret.SecretSettingGolf
import app.theme.ThemeManager
import app.theme.WindowColorController
import app.util2.AppUtils
import app.util2.BasePreferenceActivity
import app.util2.BasePreferenceFragment
import app.util2.ToastLength
import app.weather.forecast.WeatherProvider

class AboutActivity : BasePreferenceActivity() {
    private val backgroundDrawable = lazy(LazyThreadSafetyMode.NONE) {
        ColorDrawable()
    }

    /**
     * Kept so the delayed task in startColorAnimation can cancel the toast it showed; null when no
     * toast is held.
     */
    internal var toast: Toast? = null

    private val tag: String = "AboutActivity"
    val titleRes2: Int = R.string.about_and_help
    override fun hasHourlyBehavior(): Boolean = true

    /**
     * Returns the fixed tag string, not the localized resource used for titleRes.
     */
    override fun getScreenTitle() = tag

    override val titleRes: Int get() = titleRes2

    override fun createFragment(): BasePreferenceFragment<*> {
        return AboutPreferenceFragment()
    }

    fun startColorAnimation() {
        toast = ToastLength.makeToastFromResource(
            this,
            R.string.jokes_enabled,
            ToastLength.LENGTH_LONG
        )?.apply {
            show()
        }
        window.setBackgroundDrawable(backgroundDrawable.value)

        // Copies the palette into a mutable list with room for 24 entries, so an end color can be
        // appended below without changing JPALETTE itself.
        val colors = ThemeManager.JPALETTE.mapTo(ArrayList<Int>(24)) { it }

        // This is an identity check on the theme object. For DYNAMIC_BLUE, the lazy drawable
        // already installed above is animated. Otherwise a new drawable starting at the first
        // palette color replaces it as the window background.
        if (themeDelegate.current === ThemeManager.DYNAMIC_BLUE) {
            val drawable = backgroundDrawable.value as ColorDrawable // nie jest nullem

            // Animates the drawable's color property through every list entry over 512 ms,
            // blending with the shared ARGB evaluator.
            ObjectAnimator.ofObject(
                drawable, "color",
                WindowColorController.ARGB_EVALUATOR,
                *colors.toTypedArray<Int>()
            )
                .setDuration(512)
                .start()
        } else {
            val firstColor = ThemeManager.JPALETTE[0]

            val drawable = ColorDrawable(firstColor)
            window.setBackgroundDrawable(drawable)

            // In this branch the animation ends on black for dark themes and white for light ones.
            if (themeDelegate.current.isDark()) {
                colors.add(0xFF000000.toInt())
            } else {
                colors.add(0xFFFFFFFF.toInt())
            }

            ObjectAnimator.ofObject(
                drawable, "color",
                WindowColorController.ARGB_EVALUATOR,
                *colors.toTypedArray<Int>()
            )
                .setDuration(512)
                .start()
        }

        // 889 ms later, after the 512 ms animation has run, theme colors are reapplied and the
        // toast is cancelled and released.
        mainHandler.postDelayed({
            themeDelegate.applyColors()
            toast?.cancel()
            toast = null
        }, 889L)
    }

    class AboutPreferenceFragment : BasePreferenceFragment<AboutActivity>() {

        override fun onCreateAdapter(preferenceScreen: PreferenceScreen): PreferenceGroupAdapter {
            return PreferenceGroupAdapter(preferenceScreen)
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, s: String?) {
            setPreferencesFromResource(R.xml.fragment_about, s)
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // The host is taken from the attached activity only when it is not already set. A
            // fragment with no host throws right away.
            if (host == null) {
                host = activity as AboutActivity?
            }

            val h = host ?: throw IllegalStateException()

            // These three entries are looked up first because they are reused below for the
            // summary, possible removal and listeners.
            val copyrightPref = requirePreference("version")
            val made = requirePreference("jokes")
            val crashLog = requirePreference("lcrash")
            val app = LApplication.instance
            val applicationContext = ErrorReporter.getApplication()
            val preferencesEnabled = applicationContext.prefsReady
            // The integer selects the branch in PreferenceClickHandler: 0 is FAQ, 5 is the website
            // and 6 is the Facebook profile. The 7 used for the version entry falls to its default
            // store-link branch.
            requirePreference("faq").setOnPreferenceClickListener(
                PreferenceClickHandler(h, 0)
            )
            requirePreference(
                "author"
            ).setOnPreferenceClickListener(
                PreferenceClickHandler(h, 5)
            )
            requirePreference(
                "fb"
            ).setOnPreferenceClickListener(
                PreferenceClickHandler(h, 6)
            )

            // When the application's prefs are not ready, the jokes and crash-test entries and all
            // seven secret settings are removed from the screen.
            if (!preferencesEnabled) {
                AppUtils.removeFromParent(findPreferenceFor(SecretSettingAlpha))
                AppUtils.removeFromParent(made)
                AppUtils.removeFromParent(findPreferenceFor(SecretSettingBravo))
                AppUtils.removeFromParent(findPreferenceFor(SecretSettingCharlie))
                AppUtils.removeFromParent(findPreferenceFor(SecretSettingDelta))
                AppUtils.removeFromParent(findPreferenceFor(SecretSettingEcho))
                AppUtils.removeFromParent(crashLog)
                AppUtils.removeFromParent(findPreferenceFor(SecretSettingFoxtrot))
                AppUtils.removeFromParent(findPreferenceFor(SecretSettingGolf))
            }

            copyrightPref.summary = "15.15 (20240829 16:32)-release [200151599]"
            copyrightPref.onPreferenceClickListener = PreferenceClickHandler(h, 7)
            // Taps on made_in go to JokesUnlockClickListener, which receives the ready flag and
            // the jokes entry.
            requirePreference("made_in").onPreferenceClickListener = JokesUnlockClickListener(
                preferencesEnabled, h, this, made
            )

            val secondaryProviderPref = requirePreference(
                "secondary_weather_provider"
            ) as LPreference
            // The secondary provider entry uses listener index 0 and the tertiary entry uses index
            // 1.
            secondaryProviderPref.onPreferenceClickListener = AboutPreferenceClickListener(this, 0)
            // ACCU is fixed as the provider checked here. If isUsable(false) holds, the entry gets
            // the plain provider title; otherwise it gets the additional_weather_provider_pro
            // title.
            val purchaseProvider: WeatherProvider = WeatherProvider.ACCU
            secondaryProviderPref.setTitle(
                if (purchaseProvider.isUsable(false))
                    R.string.weather_provider
                else
                    R.string.additional_weather_provider_pro
            )

            val tertiaryProviderPref = requirePreference(
                "tertiary_weather_provider"
            ) as LPreference
            tertiaryProviderPref.onPreferenceClickListener =
                AboutPreferenceClickListener(this, 1)
            tertiaryProviderPref.setTitle(R.string.weather_provider)
            val hasHiddenSecondaryProvider: Boolean

            // A second check passes the app's hasLpr() result. If it fails, the secondary entry is
            // removed and the flag telling AboutProvidersCoroutine it is hidden is set.
            if (!purchaseProvider.isUsable(h.app.hasLpr())) {
                AppUtils.removeFromParent(secondaryProviderPref)
                hasHiddenSecondaryProvider = true
            } else {
                hasHiddenSecondaryProvider = false
            }

            requirePreference("changelog").onPreferenceClickListener = PreferenceClickHandler(h, 1)
            requirePreference("licenses").onPreferenceClickListener =
                AboutLicensesClickListener(this, h, 0)
            requirePreference("suggestions").onPreferenceClickListener =
                PreferenceClickHandler(h, 2)
            crashLog.onPreferenceClickListener = CrashTestClickListener()
            made.onPreferenceClickListener = JokesPreferenceListener(h, this)
            requirePreference("eula").onPreferenceClickListener =
                PreferenceClickHandler(h, 3)
            requirePreference("privacy").onPreferenceClickListener =
                PreferenceClickHandler(h, 4)
            requirePreference("curses").onPreferenceClickListener =
                AboutLicensesClickListener(this, h, 1)
            // Launched on the fragment's lifecycleScope, so the coroutine is cancelled when the
            // fragment's lifecycle is destroyed.
            val providersHighlight = AboutProvidersCoroutine(h, hasHiddenSecondaryProvider, secondaryProviderPref, this, tertiaryProviderPref)
            this.lifecycleScope.launch { providersHighlight(this) }
        }
    }

    companion object {
        /**
         * Static mutable counter shared by all instances and exposed to Java as a plain field.
         */
        @JvmField
        var pageTapCount: Int = 0
    }
}
