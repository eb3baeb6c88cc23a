package app.intro

import android.widget.CompoundButton

/** The legal checkbox of [fragment]: the page may be left forward only while it is ticked. */
class LegalCheckListener(private val fragment: LegalFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        fragment.legalChecked = isChecked
        // Ticking clears the "required" error that onReady put on the checkbox.
        if (isChecked) buttonView.error = null
    }
}
