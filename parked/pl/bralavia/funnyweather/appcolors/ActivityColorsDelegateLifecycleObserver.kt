package pl.bralavia.funnyweather.appcolors

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import pe.ColorsDelegate

class ActivityColorsDelegateLifecycleObserver(private val colorsDelegate: ColorsDelegate) : DefaultLifecycleObserver {
    override fun Ğ(owner: LifecycleOwner) {
    }

    override fun Í(owner: LifecycleOwner) {
        colorsDelegate.run {
            if (listensToPrefs) {
                // Unregistered under the same listensToPrefs check as the registration in ȷ.
                prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
            }

            activity.lifecycle.ȷ(this@ActivityColorsDelegateLifecycleObserver)
        }
    }

    override fun Ź(owner: LifecycleOwner) {
    }

    override fun Ȑ(owner: LifecycleOwner) {
        colorsDelegate.run {
            // Colors are reapplied on the first call, or on every call when listensToPrefs is set.
            // skipResume cancels a single pass and is always cleared afterwards.
            if (skipResume.not() && (wasResumed.not() || listensToPrefs)) {
                reapplyColors()
                refreshPrefs()
                wasResumed = true
            }
            skipResume = false
        }
    }

    override fun Ȩ(owner: LifecycleOwner) {
    }

    override fun ȷ(owner: LifecycleOwner) {
        colorsDelegate.run {
            // prefs is fetched fresh each time, before the listener is registered on it.
            prefs = PreferenceManager.getDefaultSharedPreferences(activity)
            if (listensToPrefs) {
                prefs.registerOnSharedPreferenceChangeListener(prefsListener)
            }
        }
    }
}
