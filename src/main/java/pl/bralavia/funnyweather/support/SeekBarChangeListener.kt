/*
 * Keeps a seek bar, its preference, the value text field and the unit label in step. Progress is
 * offset by the minimum, clamped and snapped to the step size before it is written back. While the
 * user drags, the text watcher is detached so that setting the text does not feed back into the
 * value. It is reattached on release only if the text field has focus.
 */
package pl.bralavia.funnyweather.support

import android.annotation.SuppressLint
import android.widget.SeekBar
import kotlin.math.roundToInt

class SeekBarChangeListener(
    private val watcher: SeekBarListeners,
    private val preference: SeekBarPreference,
): SeekBar.OnSeekBarChangeListener {

    @SuppressLint("SetTextI18n")
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Progress starts at 0, so with minValue 5 a progress of 12 gives 17.
        val progressValue = progress + preference.minValue

        // With stepSize 5, a value of 17 becomes 3.4, which rounds to 3 and gives 15, while 18
        // becomes 3.6, which rounds to 4 and gives 20.
        val rounded = if (progressValue > preference.maxValue) {
            preference.maxValue
        } else if (progressValue < preference.minValue) {
            preference.minValue
        } else if (
            preference.stepSize != 1
            && progressValue % preference.stepSize != 0
        ) {
            // Round to the nearest multiple of the step size
            (progressValue.toFloat() / preference.stepSize.toFloat())
                .roundToInt() * preference.stepSize
        } else {
            progressValue
        }

        preference.value = rounded

        preference.seekBarValueEditText.apply {
            setText(rounded.toString())
        }

        preference.quantityResId?.let {
            // The plural form of the unit label is then chosen from the stored value.
            val maximumSpeedResId = it.toInt()
            preference.measurementUnitView.let {
                val resources = preference.context.resources
                it.text = resources.getQuantityText(
                    maximumSpeedResId,
                    preference.value
                )
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        preference.seekBarValueEditText
            .removeTextChangedListener(watcher.watcher)
        // The watcher is also dropped from the shared registry keyed by the text field, so both
        // records stay consistent.
        SeekBarPreference.textWatchers.remove(preference.seekBarValueEditText)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (preference.seekBarValueEditText.hasFocus()) {
            preference.seekBarValueEditText
                .addTextChangedListener(watcher.watcher)
            SeekBarPreference.textWatchers[preference.seekBarValueEditText] =
                watcher.watcher
        }
        // The self-assignment runs the value setter once more with the final value after the drag
        // ends.
        preference.value = preference.value
    }

    override fun toString(): String {
        return "${super.toString()}; ${preference.key}; seekbar: ${preference.seekBar}"
    }
}
