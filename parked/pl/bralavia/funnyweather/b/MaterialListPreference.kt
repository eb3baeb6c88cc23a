/*
 * Shows a list of choices as a single-choice dialog and stores the chosen value as a string
 * preference. During init it reads styled attributes for notify, title, summary and entry-copy
 * options, then loads the platform entries and entryValues. A click builds a themed dialog that
 * preselects the entry matching the external source, the stored value or the default. The
 * selection goes to EntrySelectListener, which gets both the entries and this preference.
 * updateValue is the path that stores the value, optionally persists it, and notifies;
 * notifyChanged decides whether the change listener runs, and currentValue falls back to the
 * default when no value is stored.
 */
package pl.bralavia.funnyweather.b

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.preference.Preference
import dialog.LThemedDialogBuilder
import pl.bralavia.funnyweather.EntryList
import pl.bralavia.funnyweather.EntrySummaryProvider
import pl.bralavia.funnyweather.Styleables
import pl.bralavia.funnyweather.release.R
import pl.bralavia.funnyweather.shared.R as SharedR
import theme.ThemeAttrs
import util.CharSequenceUtils

class MaterialListPreference
@Keep
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = ThemeAttrs.resolveAttr(
        context, R.attr.dialogPreferenceStyle,
        android.R.attr.dialogPreferenceStyle
    ),
    defStyleRes: Int = 0
) : LDialogPreference(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        /**
         * Selected index passed to the dialog when no entry value matches, so no item starts
         * checked.
         */
        private const val NO_VALUE = -1
    }

    // When true, the display texts of assigned entries are copied, while the entryValues array is
    // still shared.
    private var copyEntries = false
    private var externalValueSource: ValueSource? = null
    private var alwaysNotify = false
    private var value: String? = null
    private var entries: EntryList? = null
    // Value from the previous notifyChanged, compared against to skip the change listener when
    // nothing moved.
    private var lastNotifiedValue: String? = null
    private var defaultValue: String? = null
    private var suppressChange = false
    private var notifying = false
    // Makes the first updateValue call store and optionally persist even when the value equals the
    // initial null.
    private var valueSet = false
    private var dialogTitle: String? = null

    override fun init(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyle, defStyleRes)
        val a = context.obtainStyledAttributes(
            attrs,
            Styleables.materialListPreferenceAttrs,
            defStyle,
            defStyleRes
        )
        // Indices into materialListPreferenceAttrs: 0 sets alwaysNotify, 2 the dialog title, 3 the
        // summary provider (on by default) and 1 entry copying.
        alwaysNotify = a.getBoolean(0, false)
        dialogTitle = a.getString(2)
        if (a.getBoolean(3, true))
            summaryProvider = EntrySummaryProvider

        val copyEntries = a.getBoolean(1, false)
        // Compares against the previous flag, so existing entries are re-wrapped only when copying
        // turns on; the field is updated afterwards.
        if (copyEntries && !this.copyEntries) {
            entries =
                entries?.let {
                    EntryList(
                        CharSequenceUtils.copyArray(it.entries),
                        it.entryValues
                    )
                }
        }
        this.copyEntries = copyEntries
        a.recycle()

        val entries = context.obtainStyledAttributes(
            attrs,
            intArrayOf(android.R.attr.entries, android.R.attr.entryValues),
            defStyle,
            defStyleRes
        )
        val theEntries = entries.getTextArray(0)
        val theValues = entries.getTextArray(1)
        // Entries change only when both arrays are present.
        if (theEntries != null && theValues != null) {
            setEntries(EntryList(theEntries, theValues))
        }
        entries.recycle()
    }

    override fun notifyChanged() {
        // Guards against re-entrant notification
        if (notifying) {
            return
        }

        notifying = true
        // The listener runs when alwaysNotify is set, or when the value differs from the last
        // notified one and suppressChange is false; e.g. last "a", current "a", alwaysNotify false
        // skips it but super still runs.
        val value = currentValue
        if (alwaysNotify || value != lastNotifiedValue && !suppressChange) {
            callChangeListener(value)
            suppressChange = false
        }

        super.notifyChanged()
        // Recorded after super so the next call compares against this value.
        this.lastNotifiedValue = value
        notifying = false
    }

    override fun onClick() {
        // No entries means the click opens nothing.
        val entries = entries ?: return
        val builder = LThemedDialogBuilder(context)

        // Preselection prefers the external source, then the stored value, then the default.
        val defaultValue = externalValueSource?.value ?: currentValue ?: defaultValue
        var selected = NO_VALUE
        if (defaultValue != null) {
            val entryValues = entries.entryValues
            // The loop never breaks, so with duplicate values the last match wins: values
            // ["x","y","x"] and "x" select 2.
            for (i in entryValues.indices) {
                if (defaultValue contentEquals entryValues[i]) {
                    selected = i
                }
            }
        }

        val title = dialogTitle ?: title
        builder.ensureMutable()
        builder.title = title
        builder.message = dialogMessage
        val okText = context.getString(SharedR.string.ok)
        builder.ensureMutable()
        builder.positiveButtonText = okText
        builder.ensureMutable()
        builder.icon = dialogIcon
        builder.setItems(entries.entries)
        builder.setSingleChoiceItems(selected, EntrySelectListener(entries, this))
        builder.show()
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            // Restore the instance state
            super.onRestoreInstanceState(state.superState)
            updateValue(state.value, false)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        if (isPersistent) {
            // No need to save instance state since it's persistent
            return superState
        }

        // Save the instance state
        val savedState =
            SavedState(
                superState
            )
        savedState.value = currentValue
        return savedState
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        // Uses the persisted string, or the default when none is stored, without persisting it
        // again.
        updateValue(getPersistedString(defaultValue as String?), false)
    }

    override fun setDefaultValue(defaultValue: Any?) {
        super.setDefaultValue(defaultValue)
        this.defaultValue = defaultValue as String?
    }

    fun setValueSource(valueSource: ValueSource?) {
        // Read before the source changes so the stored string can be put back or applied
        // afterwards.
        val oldPersisted = getPersistedString(currentValue)
        externalValueSource = valueSource
        if (externalValueSource != null) {
            updateValue(currentValue, true)
            // Writes the earlier persisted string back; e.g. value "a", persisted "b" leaves "b"
            // stored.
            persistString(oldPersisted)
        } else {
            // On removal the stored string becomes the live value and is persisted, notifying if
            // it differs.
            updateValue(oldPersisted, true)
        }
    }

    fun updateValue(value: String?, persist: Boolean) {
        // TextUtils.equals treats two nulls as equal.
        val changed = !TextUtils.equals(this.value, value)
        // The first call always stores, but notification happens only on a real change.
        if (changed || !valueSet) {
            this.value = value
            valueSet = true
            if (persist) {
                persistString(value)
            }
            if (changed) {
                notifyChanged()
            }
        }
    }

    fun setEntries(entries: EntryList?) {
        this.entries =
            if (copyEntries && entries != null)
                EntryList(
                    CharSequenceUtils.copyArray(entries.entries),
                    entries.entryValues
                )
            else entries
    }

    // Scans from the end comparing by string, so duplicates resolve to the last match, as in
    // onClick.
    val entry: CharSequence?
        get() {
            var selectedEntry: CharSequence? = null
            val selectedValue = currentValue
            val entryValues = entries?.entryValues
            if (selectedValue != null && entryValues != null) {
                var i = entryValues.size - 1
                while (i >= 0) {
                    if (TextUtils.equals(entryValues[i].toString(), selectedValue)) {
                        selectedEntry = entries?.entries?.get(i)
                        break
                    }
                    i--
                }
            }
            return selectedEntry
        }

    private val currentValue: String?
        get() = if (value != null) value else defaultValue

    // value is written after the superclass data and read back in the same order in the Parcel
    // constructor.
    private class SavedState : Preference.BaseSavedState {
        var value: String? = null

        constructor(source: Parcel) : super(source) {
            value = source.readString()
        }

        constructor(superState: Parcelable?) : super(superState)

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(value)
        }

        companion object {
            @JvmField
            @Keep
            val CREATOR: Parcelable.Creator<SavedState?> = SavedStateCreator()
        }
    }
}
