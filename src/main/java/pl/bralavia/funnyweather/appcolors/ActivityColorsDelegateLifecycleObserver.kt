package pl.bralavia.funnyweather.appcolors

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import app.theme.ThemeManager
import app.theme.WindowColorController as ColorsDelegate

class ActivityColorsDelegateLifecycleObserver(private val colorsDelegate: ColorsDelegate) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
        colorsDelegate.run {
            if (enabled) {
                // Unregistered under the same enabled check as the registration in onStart.
                prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
            }

            activity.lifecycle.removeObserver(this@ActivityColorsDelegateLifecycleObserver)
        }
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
        colorsDelegate.run {
            // Colors are reapplied on the first call, or on every call when enabled is set.
            // ignoreChange cancels a single pass and is always cleared afterwards.
            if (ignoreChange.not() && (animate.not() || enabled)) {
                // Re-read the theme and its colours from the preferences, then apply them.
                current = ThemeManager.getCurrent()
                current.refresh()
                colors = current.getSnapshot(activity, true)
                applyColors()
                animate = true
            }
            ignoreChange = false
        }
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
        colorsDelegate.run {
            // prefs is fetched fresh each time, before the listener is registered on it.
            prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            if (enabled) {
                prefs.registerOnSharedPreferenceChangeListener(prefsListener)
            }
        }
    }
}
