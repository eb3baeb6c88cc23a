/*
 * Reacts to shared-preference changes in one of three ways chosen by kind: 0 for a
 * WindowColorController, 1 for a BaseActivity, and any other value for a ConsentHost, with target
 * cast to that type on each change. For color keys it reloads the theme and either recreates the
 * activity or applies the new colors in place. For the profanity key it recreates an activity that
 * lacks background loading, and for the consent string it hands the new value to the host in a
 * coroutine.
 */
package app.theme

import android.content.SharedPreferences
import reporting.ErrorReporter
import app.work.CoroutineLauncher
import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.ConsentHost

class AppearancePrefsListener(
    private val target: Any,
    private val kind: Int,
) : SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * A null key matches none of the string comparisons below, so nothing happens for it.
     */
    override fun onSharedPreferenceChanged(
        preferences: SharedPreferences,
        key: String?,
    ) {
        // A kind that does not fit target throws ClassCastException at the cast.
        when (kind) {
            0 -> {
                val helper = target as WindowColorController
                when (key) {
                    "drawer_txt_dark_color",
                    "bkg_color_val",
                    "background",
                    "appbar_dark_color",
                    "accent_color",
                    "respect_sys_dark_theme",
                    "recycler_dark_text_color",
                    "card_title_dark_color",
                    "drawer_color",
                    "drawer_txt_color",
                    "drawer_color_dark",
                    "card_title_color",
                    "cards_color",
                    "appbar_txt_dark_color",
                    "card_text_dark_color",
                    "appbar_color",
                    "recycler_text_color",
                    "appbar_txt_color",
                    "card_text_color",
                    "cards_dark_color",
                    "bkg_dark_color_val",
                        -> {
                        val manager = ThemeManager.getCurrent()
                        manager.refresh()

                        val activity = helper.activity
                        // Passes false, while the resume path in ThemeLifecycleObserver passes
                        // true.
                        val newColors = manager.getSnapshot(activity, false)

                        val currentColors = helper.colors
                        // First property whose value differs between the applied and the new colors
                        val needsActivityRestart = ColorProperty.entries.firstOrNull {
                            currentColors.colorOf(it) != newColors.colorOf(it)
                        }

                        // Without a differing color or with a changed dark flag the activity is recreated,
                        // otherwise the new colors are applied in place
                        if (needsActivityRestart == null
                            || needsActivityRestart == ColorProperty.IS_DARK
                        ) {
                            activity.recreate()

                            // Returns before the fields below are set, because the recreated
                            // activity builds its own state.
                            return
                        }

                        // current and colors are set first because applyColors reads colors.
                        helper.current = manager
                        helper.colors = newColors
                        helper.applyColors()
                    }
                }
            }
            1 -> {
                val activity = target as BaseActivity
                if (!activity.supportsBackgroundLoading() && key == "profanity") {
                    activity.recreate()
                }
            }
            else -> {
                val consentHost = target as ConsentHost

                if (key == "IABTCF_TCString") {
                    // A missing consent string returns without launching anything.
                    val consentString = preferences.getString("IABTCF_TCString", null) ?: return

                    // Runs on the scope of ErrorReporter.app(), so the update is not tied to the
                    // listener's lifetime.
                    CoroutineLauncher.launch(ErrorReporter.app().scope) {
                        consentHost.updateGdprConsent(consentString)
                    }
                }
            }
        }
    }
}
