package pl.bralavia.funnyweather.support

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.CompoundButton
import androidx.annotation.Keep
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import pl.bralavia.funnyweather.R
import app.util4.PrefsListenerHolder

/**
 * A [androidx.preference.Preference] that provides a two-state toggleable option,
 * extending [LPreference]. Handles checked state, summary updates,
 * dependent enabling/disabling and SavedState persistence.
 *
 * This preference will store a boolean into the SharedPreferences.
 *
 * @see android.widget.Checkable
 */
abstract class LTwoStatePreference : LPreference {

    /**
     * @param context      The Context this is associated with, through which it can access the
     * current theme, resources, [android.content.SharedPreferences], etc.
     * @param attrs        The attributes of the XML tag that is inflating the preference.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     * resource that supplies default values for the view. Can be 0 to not
     * look for defaults.
     * @param defStyleRes  A resource identifier of a style resource that supplies default
     * values for the view, used only if defStyleAttr is 0 or can not be found
     * in the theme. Can be 0 to not look for defaults.
     */
    @Keep
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Summary for the preference shown when the switch is checked.
     */
    open var summaryOn: CharSequence? = null
        set(value) {
            field = value
            // summaryOn is shown only while checked, so a redraw is needed only then.
            if (checked) { notifyChanged() }
        }

    private var summaryOff: CharSequence? = null

    private var checked = false
    open var checkedSet = false

    /**
     * Whether dependents are disabled when this preference is checked (true)
     * or when it is unchecked (false).
     */
    open var disableDependentsState = false

    internal var defaultValue = false

    @Keep
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * @return String used as summary when the switch is unchecked.
     */
    open fun getSummaryOff(): CharSequence? {
        return summaryOff
    }

    /**
     * Sets the summary for the preference shown when the switch is unchecked.
     *
     * @param summaryOff String to be used as summary
     */
    open fun setSummaryOff(summaryOff: CharSequence?) {
        this.summaryOff = summaryOff
        // summaryOff is shown only while unchecked, so a redraw is needed only then.
        if (!checked) { notifyChanged() }
    }

    private var originalSummary: CharSequence? = null


    override fun bindViewHolder(holder: PreferenceViewHolder) {
        val switchWidget = holder.findViewById(R.id.widget_switch_compat_id) as CompoundButton
        // Clearing the listener first stops the programmatic isChecked update below from
        // re-entering handleCheckedChange.
        switchWidget.setOnCheckedChangeListener(null)
        // A disabled preference always shows the switch as off, whatever the stored state.
        switchWidget.isChecked = checked && isEnabled()
        switchWidget.setOnCheckedChangeListener(internalListener)
    }

    open fun getDefaultValue(): Any? {
        return defaultValueBoxed()
    }

    override fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        super.init(context, attrs, defStyleAttr, defStyleRes)

        // Record the original summary
        originalSummary = summary

        // Premium-indicator preferences always default to false.
        if ( isDisplayingPremiumIndicator ) {
            // Preference's own Object overload
            setDefaultValue(false as Any)
        }

        val a = context.obtainStyledAttributes(
            attrs, intArrayOf(
                android.R.attr.summaryOn,
                android.R.attr.summaryOff,
                android.R.attr.disableDependentsState
            ), defStyleAttr, defStyleRes
        )

        // Indices follow the order of the intArrayOf above: 0 is summaryOn, 1 is summaryOff, 2 is
        // disableDependentsState.
        summaryOn = a.getString(0)
        setSummaryOff(a.getString(1))
        disableDependentsState = a.getBoolean(2, false)
        a.recycle()
        updateSummary2()
    }

    override fun onClick() {
        val newValue = !checked
        // On a veto, notifyChanged rebinds the view so the switch shows the unchanged state again.
        if (!callChangeListener(newValue)) {
            notifyChanged()
            return
        }
        setChecked(newValue)
    }

    override fun onGetDefaultValue(a: TypedArray, index: Int): Any? {
        setDefaultValue(a.getBoolean(index, false))
        return defaultValueBoxed()
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // This state was not produced by this class, so it is passed through untouched.
        if (state == null || state !is SavedState) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state)
            return
        }
        val myState = state
        super.onRestoreInstanceState(myState.superState)
        setChecked(myState.checked)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // A persistent value is re-read from SharedPreferences, so it is not parcelled.
        if (isPersistent) {
            // No need to save instance state since it's persistent
            return superState
        }
        val myState = SavedState(superState)
        myState.checked = checked
        return myState
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        var bDefl = false
        // A null default counts as false. A non-Boolean default throws ClassCastException.
        if (defaultValue != null) { bDefl = defaultValue as Boolean }
        setDefaultValue(bDefl)
        setChecked(
            getPersistedBoolean(defaultValueBoxed())
        )
    }

    fun setChecked(checked: Boolean) {
        val changed = this.checked != checked
        // Always persist/notify the first time
        if (!changed && checkedSet) {
            return
        }
        this.checked = checked
        checkedSet = true

        // Persisted on every accepted call, but summary, dependents and redraw are updated only on
        // an actual change.
        persistBoolean(checked)

        if (changed) {
            updateSummary2()
            notifyDependencyChange(shouldDisableDependents())
            notifyChanged()
        }
    }

    /**
     * The listener is kept here and not passed to super, so it fires only from switch toggles in
     * handleCheckedChange.
     */
    override fun setOnPreferenceClickListener(clickListener: Preference.OnPreferenceClickListener?) {
        this.clickListener = clickListener
    }

    override fun setSummary(summary: CharSequence?) {
        // originalSummary tracks only caller-set summaries. updateSummary2 calls super.setSummary
        // so that it is not overwritten.
        originalSummary = summary
        super.setSummary(summary)
    }

    fun isChecked(): Boolean {
        return checked
    }

    override fun shouldDisableDependents(): Boolean {
        // Example: with disableDependentsState true, dependents are disabled while checked; with
        // false, while unchecked.
        var shouldDisable = disableDependentsState == checked
        return shouldDisable || super.shouldDisableDependents()
    }

    open fun defaultValueBoxed(): Boolean {
        return defaultValue
    }

    open fun setDefaultValue(defaultValue: Boolean) {
        this.defaultValue = defaultValue
    }

    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)
        // Registers only when shared preferences exist. onDetached unregisters and clears the
        // reference.
        preferenceManager.sharedPreferences?.let { sp ->
            externalChangeListener.prefs = sp
            sp.registerOnSharedPreferenceChangeListener(externalChangeListener.listener)
        }
    }

    override fun onDetached() {
        externalChangeListener.let { h ->
            h.prefs?.unregisterOnSharedPreferenceChangeListener(h.listener)
            h.prefs = null
        }
        super.onDetached()
    }

    // Re-reads the persisted value when it is changed from outside this preference
    private val externalChangeListener = PrefsListenerHolder { _, changedKey ->
        if (changedKey == key) {
            // If the persisted value equals the current state, setChecked returns early, so echoes
            // of this preference's own writes do nothing.
            setChecked(getPersistedBoolean(checked))
        }
    }

    fun updateSummary2() {
        // An empty summaryOn or summaryOff leaves the current summary as it is.
        if ( checked && !TextUtils.isEmpty(summaryOn) ) {
            super.setSummary(summaryOn)
        } else if ( !checked && !TextUtils.isEmpty(getSummaryOff()) ) {
            super.setSummary(getSummaryOff())
        }
    }

    class SavedState : Preference.BaseSavedState {
        var checked = false

        /**
         * Constructor called from [LTwoStatePreference.onSaveInstanceState]
         */
        constructor(superState: Parcelable?) : super(superState)

        /**
         * Constructor called from [.CREATOR]
         */
        constructor(parcel: Parcel) : super(parcel) {
            // Fields must be read in the same order writeToParcel writes them: super state first,
            // then 1 or 0 for checked.
            checked = parcel.readInt() == 1
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(if (checked) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = SavedStateCreator2()
        }
    }

    val internalListener: CompoundButton.OnCheckedChangeListener = SwitchCompatCheckedListener(this)

    private var clickListener: Preference.OnPreferenceClickListener? = null
    companion object {
        @JvmStatic
        fun handleCheckedChange(
            pref: LTwoStatePreference,
            widget: CompoundButton,
            checked: Boolean
        ) {
            // The opposite of the new state, used to put the switch back when the change is
            // vetoed.
            val previousValue = checked != true
            // The click listener runs before the change listener, its result is ignored, and it
            // fires even if the change is then vetoed.
            if (pref.clickListener != null) {
                pref.clickListener!!.onPreferenceClick(pref)
                if (!pref.callChangeListener(checked)) {
                    widget.isChecked = previousValue
                } else {
                    pref.setChecked(checked)
                }
            } else if (!pref.callChangeListener(checked)) {
                widget.isChecked = previousValue
            } else {
                pref.setChecked(checked)
            }
        }

    }

    class SavedStateCreator2 : Parcelable.Creator<SavedState> {
        override fun createFromParcel(`in`: Parcel): SavedState {
            return SavedState(`in`)
        }

        override fun newArray(size: Int): Array<SavedState?> {
            return arrayOfNulls(size)
        }
    }

    private class SwitchCompatCheckedListener constructor(
        val pref: LTwoStatePreference
    ) : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            handleCheckedChange(pref, buttonView, isChecked)
        }
    }
}
