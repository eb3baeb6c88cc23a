package pl.bralavia.funnyweather.support

import android.text.TextUtils
import app.dialog.DialogBuilder
import app.dialog.OnSingleChoiceListener
import pl.bralavia.funnyweather.ListPreferenceEntries

/** Applies the entry picked in an [LListPreference] dialog, if its change listener accepts it. */
class ListEntrySelectListener(
    private val entries: ListPreferenceEntries,
    private val c: LListPreference
) : OnSingleChoiceListener {

    override fun onSingleChoice(builder: DialogBuilder, which: Int) {
        val newValArr = entries.prefValues
        // which indexes entries.prefValues directly, and an out-of-range index throws.
        val oo = newValArr[which]
        val newVal = oo.toString()
        // Picking the current value again changes nothing and calls no listener.
        if (!TextUtils.equals(newVal, c.resolveValue())) {
            // A false result from the change listener vetoes the choice. isChangeFromUser is set
            // only when the value is accepted.
            if (c.callChangeListener(newVal)) {
                c.isChangeFromUser = true
                c.setValue(newVal, true)
            }
        }
    }
}
