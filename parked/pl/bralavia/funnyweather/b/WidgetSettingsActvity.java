/*
 * Settings screen for the widget: the activity supplies the title and a PreferencesFragment. The
 * fragment loads R.xml.pref_widget, attaches a shared change listener, seeds the two seek bars
 * from stored values and wires checkbox groups to the preferences they govern. Each checkbox in a
 * group gets a DependencyListener holding the group's dependents and the group's other checkboxes.
 */
package pl.bralavia.funnyweather.b;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pl.bralavia.funnyweather.common.AppUtils;
import pl.bralavia.funnyweather.common.BasePreferenceActivity;
import pl.bralavia.funnyweather.helpers.DependencyListener;
import pl.bralavia.funnyweather.prefs.ForecastSpan;
import pl.bralavia.funnyweather.release.R;
import pl.bralavia.funnyweather.settings.WidgetPrefsChangeListener;
import pl.bralavia.funnyweather.widget.AdditionalWidget;

public class WidgetSettingsActvity extends BasePreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.widget_settings);
    }

    @Override
    public BasePreferenceActivity.BasePreferenceFragment createPreferencesFragment() {
        return new PreferencesFragment();
    }

    @Override
    public String getLogTag() {
        return "WidgetSettingsActvity";
    }

    public static class PreferencesFragment extends BasePreferenceActivity.BasePreferenceFragment {

        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);

            // The lookups below cast by key, so each key must exist in R.xml.pref_widget with the
            // matching preference type.
            SharedPreferences prefs = activity.preferences;
            WidgetPrefsChangeListener listener = new WidgetPrefsChangeListener(this);
            BasePreferenceActivity.BasePreferenceFragment.bindListener(preferenceManager.preferenceScreen, listener);
            ((SeekBarPreference) findPreference("widget_opacity")).controller.setValue(ForecastSpan.WIDGET_OPACITY.getValue(prefs));
            ((SeekBarPreference) findPreference("widget_text_size_addend")).controller.setValue(ForecastSpan.WIDGET_TEXT_SIZE_ADDEND.getValue(prefs));

            // The default is the key of AdditionalWidget.Type.DEFAULT.
            MaterialListPreference additionalWidgetPref = (MaterialListPreference) findPreference("widget_additional");
            additionalWidgetPref.setDefaultValue(AdditionalWidget.Type.DEFAULT.mKey);
            additionalWidgetPref.longTitleRes = R.string.pref_long_title_additional_widget;

            LCheckBoxPreference ch0 = (LCheckBoxPreference) findPreference("display_widget_first_numeric_row");
            LCheckBoxPreference ch1 = (LCheckBoxPreference) findPreference("display_widget_fourth_days_row");
            LCheckBoxPreference ch2 = (LCheckBoxPreference) findPreference("display_temp_min_max_column");
            LCheckBoxPreference ch3 = (LCheckBoxPreference) findPreference("display_additional_column");
            // Groups: ch0 governs ch2 and ch3. ch0 with ch2 governs the min/max icon. ch1 alone
            // governs the day count. ch0 with ch3 governs the additional icon and the
            // additional-widget list.
            bindDependencies(AppUtils.toSet(ch0), AppUtils.toSet(ch2, ch3));
            bindDependencies(AppUtils.toSet(ch0, ch2), AppUtils.toSet(findPreference("display_widget_minmax_icon")));
            bindDependencies(AppUtils.toSet(ch1), AppUtils.toSet(findPreference("widget_days_count")));
            bindDependencies(AppUtils.toSet(ch0, ch3), AppUtils.toSet(findPreference("display_widget_additional_icon"), additionalWidgetPref));
        }

        /**
         * For each checkbox, adds a DependencyListener built from the dependents and the group
         * minus that checkbox. It then passes the checkbox's stored value, which is null if never
         * saved, to callChangeListener. Example: for {ch0, ch3}, ch0 gets {ch3} and ch3 gets
         * {ch0}; a one-element group gets an empty set.
         */
        public static void bindDependencies(Set<LCheckBoxPreference> checkBoxes, Set<Preference> returnDependents) {
            for (LCheckBoxPreference checkbox : checkBoxes) {
                // A new set for each checkbox, so no two listeners share one set.
                HashSet<LCheckBoxPreference> basePrefsSet1 = new HashSet<>(checkBoxes);
                basePrefsSet1.remove(checkbox);
                DependencyListener newDependency = new DependencyListener(returnDependents, basePrefsSet1);
                checkbox.dependencyListeners.add(newDependency);
                Map<String, ?> map1 = checkbox.getSharedPreferences().getAll();
                checkbox.callChangeListener(map1.get(checkbox.getKey()));
            }
        }

        @Override
        public void onCreatePreferences(Bundle arg0, String arg1) {
            // arg1 is the root key and is passed straight to setPreferencesFromResource.
            setPreferencesFromResource(R.xml.pref_widget, arg1);
        }

        public static final int INDEX_DEFAULT = 0;
    }
}
