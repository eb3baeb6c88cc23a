/*
 * Serves two targets chosen by kind: 0 drives a WindowColorController and any other value a
 * WindCard. For the controller it sets prefs in onCreate, registers the preference listener in
 * onStart, reloads and applies the colors in onResume, and in onDestroy unregisters the listener
 * and removes itself from the activity lifecycle. For the wind card it updates the compass on
 * resume and unregisters the compass token on pause and on destroy.
 */
package app.theme

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import pl.bralavia.funnyweather.SensorListeners
import pl.bralavia.funnyweather.cards.WindCard

internal class ThemeLifecycleObserver(
    private val target: Any,
    private val kind: Int,
) : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
                val colorHelper = target as WindowColorController
                // enabled is always true in WindowColorController, so the check comes down to
                // ignoreChange.
                if (!colorHelper.ignoreChange &&
                    (!colorHelper.animate || colorHelper.enabled)
                ) {
                    colorHelper.current = app.theme.ThemeManager.getCurrent()
                    colorHelper.current.refresh()

                    // Takes the snapshot from the activity with true, unlike the first snapshot
                    // made when the controller is constructed.
                    colorHelper.colors = colorHelper.current.getSnapshot(colorHelper.activity, true)

                    colorHelper.applyColors()

                    // Every later applyColors animates the window background instead of setting it
                    // at once.
                    colorHelper.animate = true
                }
                // Cleared on every resume, so one set flag skips a single reload.
                colorHelper.ignoreChange = false
            }
            else -> (target as WindCard).updateCompass()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
            }
            else -> SensorListeners.unregister((target as WindCard).compassToken)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
                val binder = target as WindowColorController

                if (binder.enabled) {
                    binder.prefs.registerOnSharedPreferenceChangeListener(binder.prefsListener)
                }
            }
            else -> {}
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
                val binder = target as WindowColorController
                // prefs is lateinit and onDestroy reads it, also after an activity that finished in
                // onCreate (and so never started).
                binder.prefs = PreferenceManager.getDefaultSharedPreferences(binder.activity)
            }
            else -> {}
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
            }
            else -> {}
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        when (kind) {
            0 -> {
                val listener = target as WindowColorController
                if (listener.enabled) {
                    listener.prefs.unregisterOnSharedPreferenceChangeListener(
                        listener.prefsListener,
                    )
                }
                // Removes this observer from the lifecycle once the activity is destroyed.
                listener.activity.lifecycle.removeObserver(this)
            }
            else -> {
                // Unregistered on destroy as well as on pause.
                SensorListeners.unregister((target as WindCard).compassToken)
            }
        }
    }
}
