/*
 * A list preference that holds a raw stored value and works out the value to show through
 * resolveValue. When valueSource is set, that value is a weather provider code; otherwise it is
 * the stored value or the default. Clicking opens a single-choice dialog over entries.uiNames,
 * which uses the same index as entries.prefValues. Changes go through setValue into notifyChanged,
 * which guards against re-entry and calls the change listener only when the resolved value
 * changes. The value is kept in instance state only when the preference is not persistent.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.preference.Preference
import app.dialog.DialogBuilder
import app.prefs.ValueSource
import app.util2.AppUtils
import app.weather.forecast.WeatherProviderSelector
import pl.bralavia.funnyweather.ListPreferenceEntries
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.StyleableIds
import pl.bralavia.funnyweather.shared.R

/**
 * Preference that lets the user select one value from a list of values shown in a dialog.
 */
class LListPreference @JvmOverloads @Keep constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = AppUtils.resolveAttrOrDefault(
        context,
        2130968987,
        android.R.attr.dialogPreferenceStyle
    ),
    defStyleRes: Int = 0
) : LDialogPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * When true, notifyChanged calls the change listener even if the resolved value has not
     * changed.
     */
    var alwaysCallChangeListener: Boolean = false
    /**
     * Only whether this is null matters here: non-null switches resolveValue to provider lookup.
     */
    var valueSource: ValueSource? = null

    /** Title of the selection dialog; the preference title when null. */
    var dialogTitle: String? = null
    private var entries: ListPreferenceEntries? = null
    private var defaultValue: String? = null
    private var persistedValue: String? = null
    /**
     * Lets the first setValue store its value even when that value equals the initial null.
     */
    private var valueSet: Boolean = false
    private var lastNotifiedValue: String? = null
    /**
     * Re-entry guard, so a listener that triggers notifyChanged again returns at once.
     */
    private var notifying: Boolean = false
    private var skipNextNotify: Boolean = false
    /**
     * Reads the field when called, so it always sees the latest stored value.
     */
    private val persistedValueGetter: () -> String? = { persistedValue }

    private var mirrorEntries = false

    /**
     * Scans from the end, so with duplicate values the highest index wins, for example "a" in
     * ["a","b","a"] gives 2. It returns -1 for a null value, for missing entries or for no match.
     */
    fun findEntryIndex(findValue: String?): Int {
        val prefValues = entries?.prefValues
        if (findValue != null && prefValues != null) {
            for (i in prefValues.size - 1 downTo 0) {
                if (TextUtils.equals(prefValues[i].toString(), findValue)) {
                    return i
                }
            }
        }
        return -1
    }

    // Public so that the settings screen can keep the stored value while showing another one.
    public override fun getPersistedString(defaultReturnValue: String?): String? =
        super.getPersistedString(defaultReturnValue)

    /**
     * Writes straight to storage without updating persistedValue or notifying listeners.
     */
    public override fun persistString(value: String?): Boolean = super.persistString(value)

    fun getEntry(): CharSequence? {
        val index = findEntryIndex(resolveValue())
        if (index < 0) {
            return null
        }

        // This assumes uiNames is at least as long as prefValues, because the index comes from
        // prefValues.
        val entries = entries?.uiNames ?: return null
        return entries[index]
    }

    fun resolveValue(): String? {
        var value: String? = null

        // With a value source set, the stored value is resolved to a weather provider name
        if (valueSource != null) {
            // The stored name is mapped to a provider, and an unusable provider is replaced by the
            // default one, so the result can differ from what is stored.
            val provider = WeatherProviderSelector.providerFromName(persistedValueGetter())
            value = provider.code
            // fall back to the default provider if the stored one is not valid
            if (!provider.isUsable(false)) {
                value = WeatherProviderSelector.pickDefaultProvider().code
            }

            if (value != null) {
                return value
            }
        }
        // This is reached without a valueSource, or when the provider code was null; the stored
        // value wins over the default.
        if (persistedValue == null) {
            value = defaultValue
        } else {
            value = persistedValue
        }
        return value
    }

    fun setEntries(_entries: ListPreferenceEntries?) {
        var entries: ListPreferenceEntries? = _entries
        // In mirror mode the UI names are flattened and the third argument is dropped to null.
        if (mirrorEntries) {
            entries = if (entries != null) ListPreferenceEntries(
                WeatherUiUtils.flattenLines(entries.uiNames),
                entries.prefValues,
                null
            ) else null
        }
        this.entries = entries
    }

    fun setValue(value: String?, force: Boolean) {
        // TextUtils.equals is null-safe, so null to null counts as unchanged.
        val changed = !TextUtils.equals(this.persistedValue, value)
        // The first call always stores, for example setValue(null, false) sets valueSet without
        // notifying, because changed is false.
        if (changed || !valueSet) {
            this.persistedValue = value
            valueSet = true
            // Only forced calls write to storage; calls from init and restore keep storage as it
            // is.
            if (force) {
                persistString(value)
            }
            if (changed) {
                notifyChanged()
            }
        }
    }

    override fun notifyChanged() {
        if (notifying) {
            return
        }
        notifying = true
        val value = resolveValue()
        // With the last notified value "x" and the new value also "x", the listener is skipped but
        // super.notifyChanged still refreshes the view.
        if (alwaysCallChangeListener || (value != lastNotifiedValue && !skipNextNotify)) {
            callChangeListener(value)
            skipNextNotify = false
        }
        super.notifyChanged()
        // This is saved after the base refresh so the next call compares against what was just
        // shown.
        lastNotifiedValue = value
        notifying = false
    }

    override fun onClick() {
        // Without entries, a click does nothing.
        val entries = entries ?: return
        val dialog = DialogBuilder(getContext())
        var selectedIdx = findEntryIndex(resolveValue())
        if (selectedIdx < 0) {
            // If the resolved value is not in the list, the default's index is tried, and this can
            // still be -1.
            selectedIdx = findEntryIndex(defaultValue)
        }
        // A null dialogTitle falls back to the preference title.
        dialog.title = if (dialogTitle != null) dialogTitle else getTitle()
        dialog.icon = dialogIcon
        dialog.positiveText = getString3(getContext(), R.string.ok)
        dialog.negativeText = dialogMessage
        dialog.items(entries.uiNames)
        dialog.itemsCallbackSingleChoice(selectedIdx, ListEntrySelectListener(entries, this))
        dialog.show()
    }

    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)
        val ta = context.obtainStyledAttributes(
            attrs,
            StyleableIds.dialogAttrs,
            defStyleAttr,
            defStyleRes
        )
        // Index 0 is alwaysCallChangeListener, 2 is the dialog title, 3 turns on the summary
        // provider (true by default) and 1 is mirror mode.
        alwaysCallChangeListener = ta.getBoolean(0, false)
        dialogTitle = ta.getString(2)

        if (ta.getBoolean(3, true)) {
            summaryProvider = WeatherUiUtils
        }

        val mirror = ta.getBoolean(1, false)
        // Entries already present are flattened by hand before the flag changes, because
        // setEntries flattens only while mirrorEntries is true.
        if (mirror && !mirrorEntries) {
            val currentEntries = entries
            setEntries(if (currentEntries != null) ListPreferenceEntries(
                WeatherUiUtils.flattenLines(currentEntries.uiNames),
                currentEntries.prefValues,
                null
            ) else null)
        }
        mirrorEntries = mirror
        ta.recycle()

        val a2 = context.obtainStyledAttributes(
            attrs,
            intArrayOf(android.R.attr.entries, android.R.attr.entryValues),
            defStyleAttr,
            defStyleRes
        )
        val entries2 = a2.getTextArray(0)
        val entryValues = a2.getTextArray(1)
        if (entries2 != null && entryValues != null) {
            // This runs after mirrorEntries is set, so the XML entries are flattened when mirror
            // mode is on.
            setEntries(ListPreferenceEntries(entries2, entryValues, key))
        }
        a2.recycle()
    }

    /**
     * The default value is read as a string; a missing attribute gives null.
     */
    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        return a.getString(index)
    }

    override fun onSetInitialValue(defValue: Any?) {
        // A non-string default throws ClassCastException, and the value is not written back to
        // storage.
        setValue(getPersistedString(defValue as String?), false)
    }

    override fun setDefaultValue(newDefaultValue: Any?) {
        super.setDefaultValue(newDefaultValue)
        // This is cached for resolveValue and for the dialog's fallback selection.
        defaultValue = newDefaultValue as String?
    }

    override fun onSaveInstanceState(): Parcelable? {
        val onSaveInstanceState = super.onSaveInstanceState()
        // A persistent preference already has its value in storage, so the base state is enough.
        if (isPersistent) {
            return onSaveInstanceState
        }
        val state = SavedState(onSaveInstanceState)
        state.value = resolveValue()
        return state
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        if (parcelable is SavedState) {
            super.onRestoreInstanceState(parcelable.superState)
            // The value is restored without persisting; a changed value still notifies listeners.
            setValue(parcelable.value, false)
        } else {
            super.onRestoreInstanceState(parcelable)
        }
    }

    /**
     * The value is written after the base fields and read back in the same order, so the two must
     * stay in step.
     */
    class SavedState : Preference.BaseSavedState {
        companion object {
            @Keep
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = ListPreferenceSavedStateCreator()
        }

        var value: String? = null

        constructor(parcelable: Parcelable?) : super(parcelable)

        constructor(source: Parcel) : super(source) {
            value = source.readString()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(value)
        }
    }
}
