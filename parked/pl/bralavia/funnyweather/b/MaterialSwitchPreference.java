/*
 * A switch preference that holds its checked state in a field, persists it as a boolean and
 * mirrors it on the SwitchCompat in the bound row. A toggle from a click or from the switch is
 * applied only if the change listener accepts it; otherwise the switch is set back. Whether
 * dependents are disabled follows from checked and disableDependentsState. Instance state carries
 * the flag only for a non-persistent preference.
 */
package pl.bralavia.funnyweather.b;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.Preference;

import pl.bralavia.funnyweather.base.ValueHolder;
import pl.bralavia.funnyweather.preference.PreferenceViewHolder;
import pl.bralavia.funnyweather.release.R;
import pl.bralavia.funnyweather.tasks.StationLocationsTask;

public class MaterialSwitchPreference extends LPreference implements ValueHolder {
    public SwitchCompat switchWidget;
    public boolean checked;
    /**
     * defaultValue keeps the last default seen. initialized makes the first setChecked persist its
     * value even when it equals the field.
     */
    public boolean defaultValue, initialized;
    public CharSequence summaryOn;
    public CharSequence summaryOff;
    public boolean disableDependentsState;
    public final CheckedListener checkedListener = new CheckedListener();

    public MaterialSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public MaterialSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MaterialSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public MaterialSwitchPreference(Context context) {
        this(context, null);
    }

    /**
     * Indices 0, 1 and 2 follow the order of the requested array: summaryOn, summaryOff,
     * disableDependentsState. The TypedArray is recycled once read.
     */
    public final void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        setWidgetLayoutResource(R.layout.switch_preference);

        TypedArray a = context.obtainStyledAttributes(
                attrs, new int[] {
                        android.R.attr.summaryOn,
                        android.R.attr.summaryOff,
                        android.R.attr.disableDependentsState
                }, defStyleAttr, defStyleRes
        );
        summaryOn = a.getString(0);
        if (checked) {
            notifyChanged();
        }
        summaryOff = a.getString(1);
        if (!checked) {
            notifyChanged();
        }
        disableDependentsState = a.getBoolean(2, false);
        a.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        switchWidget = (SwitchCompat) holder.itemView.findViewById(R.id.switch_widget);
        if (switchWidget != null) {
            // The listener is detached while the switch is set from the field, so binding does not
            // run callChangeListener or setChecked. It is re-attached afterwards for user toggles.
            switchWidget.setOnCheckedChangeListener(null);
            switchWidget.setChecked(checked);
            switchWidget.setOnCheckedChangeListener(checkedListener);
        }
        LApplication.mainHandler.post(new StationLocationsTask(this));
    }

    @Override
    public void onClick() {
        // If the listener rejects the new value, the switch is set back to the old value and the
        // field stays unchanged.
        boolean newValue = !checked;
        if (!callChangeListener(newValue)) {
            switchWidget.setChecked(!newValue);
        } else {
            setChecked(newValue);
        }
    }

    @Override
    public Object onGetDefaultValue(TypedArray a, int index) {
        // The default is cached in the field as well as returned; a missing attribute gives false.
        return this.defaultValue = a.getBoolean(index, false);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState, not a subclass, is unpacked. Anything else, including null,
        // goes to the superclass as it is.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState)state;
        super.onRestoreInstanceState(myState.getSuperState());
        setChecked(myState.checked);
    }

    @Override
    public Parcelable onSaveInstanceState() {

        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference gets its value back from storage, so the superclass state is
        // enough.
        if (isPersistent()) {
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.checked = checked;
        return myState;
    }

    public static class SavedState extends Preference.BaseSavedState {
        public boolean checked;

        public SavedState(Parcel source) {
            super(source);
            // Stored as an int, 1 for checked and 0 otherwise; it is read in the same position
            // that writeToParcel writes it.
            checked = source.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(checked ? 1 : 0);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    @Override
    public void onSetInitialValue(Object defaultValue) {
        // A null default counts as false. A persisted boolean, when present, takes precedence over
        // the default.
        boolean def = defaultValue != null && (boolean)defaultValue;
        this.defaultValue = def;
        setChecked(getPersistedBoolean(def));
    }

    @Override
    public boolean shouldDisableDependents() {
        // Example: with disableDependentsState false, an unchecked switch disables dependents;
        // with it true, a checked switch does. The superclass can still force disabling.
        boolean shouldDisable = disableDependentsState ? checked : !checked;
        return shouldDisable || super.shouldDisableDependents();
    }

    public void setChecked(boolean checked) {
        // Example: the first call with false while the field is already false finds no change, but
        // initialized is false, so false is persisted once with no notifications. A later
        // identical call does nothing.
        boolean change = this.checked != checked;
        if (change || !initialized) {
            this.checked = checked;
            initialized = true;
            persistBoolean(checked);
            if (change) {
                notifyDependencyChange(shouldDisableDependents());
                notifyChanged();
            }
        }
    }

    @Override
    public Object getValue() {
        // Returns the default value, not the current checked state.
        return defaultValue;
    }

    public class CheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Applies the same accept-or-revert rule as onClick to toggles made on the switch
            // itself.
            if (!callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
            } else {
                setChecked(isChecked);
            }
        }
    }
}
