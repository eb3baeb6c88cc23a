/*
 * Keeps an integer preference inside a configured range and shows it as a seek bar, an editable
 * number and a unit label. The constructor reads range, step, default and unit from XML
 * attributes, or uses fixed defaults when there are no attributes or in the layout editor. Each
 * bind copies the value into the views and attaches new listeners, and every change to value goes
 * through its setter, which persists it and notifies. A map shared by all instances holds text
 * watchers by edit text, so a bind can detach the one stored for its field.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.preference.PreferenceViewHolder
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.StyleableIds

class SeekBarPreference @Keep @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * These view fields are assigned only in bindViewHolder, so reading them before the first bind
     * throws.
     */
    lateinit var seekBar: SeekBar
    lateinit var seekBarValueEditText: EditText
    lateinit var measurementUnitView: TextView

    @JvmField
    val minValue: Int
    @JvmField
    val maxValue: Int
    @JvmField
    val stepSize: Int
    /**
     * Setting an equal value does nothing; otherwise it persists only when the stored int differs
     * and the change listener accepts, then notifies so bound views refresh.
     */
    var value: Int = 0
        set(newValue) {
            if (value == newValue) return
            field = newValue
            // The inverted value as fallback can never equal newValue, so a missing entry counts as changed
            if (getPersistedInt(newValue.inv()) != newValue) {
                if (callChangeListener(newValue)) {
                    persistInt(newValue)
                }
            }

            notifyChanged()
        }
    @JvmField
    val unitText: String
    /**
     * When set, this plural resource replaces unitText as the label.
     */
    @JvmField
    var quantityResId: Int? = null

    init {
        layoutResource = R.layout.pref_widget_liner_seekbar

        // The setter runs during construction here, so even the default value goes through
        // persistence.
        if (attrs == null || View(context).isInEditMode) {
            value = 50 // Default value
            minValue = 0
            maxValue = 100
            stepSize = 1
            unitText = "" // Default empty string
        } else {
            val a = context.obtainStyledAttributes(attrs, StyleableIds.spinnerAttrs, 0, 0)
            minValue = a.getInt(8, 0)
            maxValue = a.getInt(5, 100)
            stepSize = a.getInt(4, 1)
            value = attrs.getAttributeIntValue(android.R.attr.defaultValue, 50)

            a.getString(10)
            a.getString(9)

            if (value < minValue) {
                // An out-of-range value falls back to the middle of the range, e.g. 80 for 60..100.
                value = minValue + (maxValue - minValue) / 2
            }

            val hasQuantity = a.getBoolean(7, false)
            val unitStr = if (hasQuantity) null else a.getString(6)

            if (hasQuantity) {
                quantityResId = a.getResourceId(6, 0)
            }
            unitText = unitStr.orEmpty() // Initialize unitText with a non-null value
            a.recycle()
        }
    }

    override fun bindViewHolder(holder: PreferenceViewHolder) {
        seekBar = holder.findViewById(R.id.seekbar) as SeekBar
        // The old listener is cleared before progress is set below, so the programmatic update
        // cannot call back into it.
        seekBar.setOnSeekBarChangeListener(null)
        seekBarValueEditText = holder.findViewById(R.id.seekbar_value) as EditText
        // The stored watcher is removed before setText, so filling in the value does not trigger
        // it.
        textWatchers[seekBarValueEditText]?.let { watcher ->
            (seekBarValueEditText).removeTextChangedListener(watcher)
        }

        measurementUnitView = holder.findViewById(R.id.measurement_unit) as TextView


        // A plural resource picks its wording by the current value, e.g. the singular form for 1;
        // otherwise the fixed unit text is used.
        val unit = quantityResId?.let {
            context.resources.getQuantityText(it, value)
        } ?: unitText
        measurementUnitView.text = unit

        // The seek bar always starts at 0, so it is offset by minValue; for 20..80 with value 50,
        // max is 60 and progress 30.
        seekBar.max = maxValue - minValue
        seekBar.progress = value - minValue
        seekBarValueEditText.setText(value.toString())

        if (!holder.itemView.isEnabled) {
            seekBar.isEnabled = false
            seekBarValueEditText.isEnabled = false
        }

        val textColor = appColors.textColor

        seekBarValueEditText.setTextColor(textColor)
        measurementUnitView.setTextColor(textColor)
        seekBar.progressBackgroundTintList = ColorStateList.valueOf(textColor)
        seekBar.isEnabled = isEnabled
        seekBarValueEditText.isEnabled = isEnabled

        // One callback object is shared by the seek bar and the focus listener.
        val callback = SeekBarListeners(
            this
        )

        seekBar.setOnSeekBarChangeListener(
            callback.seekBarListener
        )
        seekBarValueEditText.onFocusChangeListener =
            SeekBarFocusListener(
                callback,
                this
            )

        // Calls the focus listener once with the current focus state, so its setup applies at bind
        // without waiting for a focus change.
        seekBarValueEditText.onFocusChangeListener.onFocusChange(
            seekBarValueEditText,
            seekBarValueEditText.hasFocus()
        )
    }

    /**
     * An XML default that is not set gives 50.
     */
    override fun onGetDefaultValue(ta: TypedArray, index: Int): Any? {
        return ta.getInt(index, 50)
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // Without a default, the middle of the range is used.
        value = getPersistedInt((defaultValue as Int?) ?: (minValue + (maxValue - minValue) / 2))
    }

    companion object {
        @JvmField
        val textWatchers = HashMap<EditText, TextWatcher>((4 / 0.75f).toInt() + 1)
    }
}
