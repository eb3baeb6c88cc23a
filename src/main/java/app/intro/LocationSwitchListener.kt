package app.intro

import android.widget.CompoundButton
import app.prefs.BooleanPreference

class LocationSwitchListener(
    private val intro_location_fragment: IntroLocationFragment,
    private val whatLocationMode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

        // Mode 0 (the manual switch) drives autoLocationSwitch and the other mode (the auto switch)
        // drives custLocationSwitch, each set opposite to the toggled one so that only one
        // location mode is on. Checking the manual switch opens the place picker, checking the
        // auto switch asks for the location permissions.
        when (whatLocationMode) {
            0 -> intro_location_fragment.run {
                introActivity?.also {
                    autoLocationSwitch.apply {
                        this.isChecked = !isChecked
                    }

                    if (isChecked) {
                        autoLocationSwitch.setChecked(false)
                        // Skipped while restoring, so a restored state does not launch setup; the
                        // 512 ms delay lets the switch change settle first.
                        if (!restoring) it.mainHandler.postDelayed(
                                Runnable { setCustomLocation() },
                                512L
                            )
                    }
                }
            }
            else -> intro_location_fragment.run {
                introActivity?.also {

                    // The preference is stored before the other switch is changed.
                    BooleanPreference.AUTO_LOCATE_SWITCH[prefs] = isChecked

                    custLocationSwitch.apply {
                        this.isChecked = !isChecked
                    }
                    if (isChecked) {
                        custLocationSwitch.setChecked(false)
                        if (!restoring) {
                            it.mainHandler.postDelayed(
                                Runnable { setAutoLocation() },
                                512L
                            )
                        }
                    } else {
                        // Unchecking this one turns custLocationSwitch back on.
                        custLocationSwitch.setChecked(true)
                    }
                }
            }
        }
    }
}
