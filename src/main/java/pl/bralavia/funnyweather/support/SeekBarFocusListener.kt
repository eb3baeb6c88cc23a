package pl.bralavia.funnyweather.support

import android.view.View

/**
 * Registers the value text watcher while the seek bar's edit text has focus
 * and removes it again when the focus is lost.
 */
class SeekBarFocusListener(private val listeners: SeekBarListeners, private val preference: SeekBarPreference): View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val tws = SeekBarPreference.textWatchers
        // The same watcher instance is added and removed, so removal matches the earlier add. The
        // cast throws if the watcher is another type.
        val listener = listeners.watcher as SeekBarTextWatcher
        if (hasFocus) {
            preference.seekBarValueEditText.addTextChangedListener(listener)
            // textWatchers maps the edit text to its active watcher, and the entry lasts only
            // while the field has focus.
            tws.put(preference.seekBarValueEditText, listener)
        } else {
            preference.seekBarValueEditText.removeTextChangedListener(listener)
            tws.remove(preference.seekBarValueEditText)
        }
    }
}
