/*
 * Settings screen for the app's colours. The activity shows a toast when opened with the
 * NOT_LIKE_COLORS extra and hosts a fragment that loads pref_colors, fills in summaries and
 * attaches a listener to each colour entry. The fragment also builds the illegibility warning
 * dialog and opens a picker for a second, dark background colour. Its darkAllowed flag, set from
 * the premium state, is checked by ColorApplyTask, ColorChangeListener and SecondColorPickListener
 * before they save anything.
 */
package pl.bralavia.funnyweather.support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.preference.Preference;

import app.compat.ContextServices;
import app.util2.BasePreferenceActivity;
import app.util2.BasePreferenceFragment;
import app.util2.ToastLength;
import app.theme.ThemeManager;
import app.theme.WindowColorController;
import app.prefs.BooleanPreference;
import app.dialog.DialogBuilder;
import app.dialog.OnDialogButtonListener;
import listeners.ResetColorsListener;
import pl.bralavia.funnyweather.LocaleHelper;
import pl.bralavia.funnyweather.shared.R;

public class ColorsSettingsActivity extends BasePreferenceActivity {

    @Override
    public final String getScreenTitle() {
        return "ColorsSettingsActivity";
    }

    @Override
    public final void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);

        // A missing extra counts as false, so the toast is shown only when the caller sets it to
        // true.
        if (getIntent().getBooleanExtra("NOT_LIKE_COLORS", false)) {
            int r = R.string.colors_not_like_change_invitation;
            ToastLength length = ToastLength.LENGTH_LONG;
            ToastLength.Companion.getClass();

            ToastLength.showToastFromResource(this, r, length);
        }
    }

    @Override
    public final BasePreferenceFragment createFragment() {
        // Each call returns a new fragment, so state such as darkAllowed is rebuilt in that
        // fragment's onCreate.
        return new ColorsSettingsFragment();
    }

    @Override
    public final int getTitleRes() {
        return R.string.colors;
    }

    public static class ColorsSettingsFragment extends BasePreferenceFragment<ColorsSettingsActivity> {
        public long lastChange;
        /**
         * Set in onCreate from the app's premium state. When false, the colour listeners dismiss
         * or redraw as usual but drop their preference edits.
         */
        public boolean darkAllowed;

        public static final int DEFAULT_COLOR = 0;

        @Override
        public final void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The host must be a ColorsSettingsActivity, or this cast throws. Each findPreference
            // key below must exist in the loaded hierarchy: a missing key gives null and the next
            // call on it throws.
            ColorsSettingsActivity hst = (ColorsSettingsActivity) requireHost();

            WindowColorController colorDelegate = hst.themeDelegate;
            // The theme is read once here. The category visibility and the SystemDarkThemeListener
            // below both use this value.
            ThemeManager theme = colorDelegate.current;

            LListPreference colorPref = (LListPreference) findPreference("background");
            ColorPreference primarySett = (ColorPreference) findPreference("accent_color");

            darkAllowed = hst.getApp().isPremium();

            { // background preference
                colorPref.setDefaultValue(ThemeManager.getDefaults().preference);
                // The background list's change listener and the accent entry's click listener are
                // two separate ColorPreferenceListener instances, both built from this fragment
                // and the host.
                colorPref.setOnPreferenceChangeListener(new ColorPreferenceListener(this, hst));
                primarySett.setOnPreferenceClickListener(new ColorPreferenceListener(this, hst));
                // The summary shows the label of the currently selected background entry.
                colorPref.setSummary(colorPref.getEntry());
            }

            { // accent color
                String nameString = null;
                // The accent is compared with resource colours in a fixed order, and the first
                // equal one picks the name. If two resources resolve to the same value, the
                // earlier branch wins.
                int currentColor = colorDelegate.colors.accent;

                if (currentColor == ContextServices.getColor(hst, 2131099714)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_orange_deep);
                } else if (currentColor == ContextServices.getColor(hst, 2131099713)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_orange);
                } else if (currentColor == ContextServices.getColor(hst, 2131099703)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_amber);
                } else if (currentColor == ContextServices.getColor(hst, 2131099725)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_yellow);
                } else if (currentColor == ContextServices.getColor(hst, 2131099711)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_lime);
                } else if (currentColor == ContextServices.getColor(hst, 2131099708)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_green_light);
                } else if (currentColor == ContextServices.getColor(hst, 2131099707)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_green);
                } else if (currentColor == ContextServices.getColor(hst, 2131099723)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_teal);
                } else if (currentColor == ContextServices.getColor(hst, 2131099705)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_cyan);
                } else if (currentColor == ContextServices.getColor(hst, 2131099719)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_purple);
                } else if (currentColor == ContextServices.getColor(hst, 2131099717)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_pink);
                } else if (currentColor == ContextServices.getColor(hst, 2131099721)) {
                    nameString = LocaleHelper.getString3(hst, R.string.funny_color_red);
                }

                // When no resource colour matches, nameString is still null and the summary is
                // cleared.
                primarySett.setSummary(nameString);
            }

            // Every colour entry below gets a ColorPreferenceClickListener. A new colour key
            // needs the same wiring, or it gets no click handling here.
            Preference appbarColorPreference = findPreference("appbar_color");
            appbarColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference appbarTxtColorPreference = findPreference("appbar_txt_color");
            appbarTxtColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference drawerColorPreference = findPreference("drawer_color");
            drawerColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference drawerTxtColorPreference = findPreference("drawer_txt_color");
            drawerTxtColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference cardsColorPreference = findPreference("cards_color");
            cardsColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference cardTitleColorPreference = findPreference("card_title_color");
            cardTitleColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference cardTxtColorPreference = findPreference("card_text_color");
            cardTxtColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference recyclerTxtColorPreference = findPreference("recycler_text_color");
            recyclerTxtColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference resetColorPreference = findPreference("reset_colors");
            resetColorPreference.setOnPreferenceClickListener(new ResetColorsListener(
                    this,
                    hst,
                    colorPref
            ));

            LPreferenceCategory darkColorCatPref = (LPreferenceCategory) findPreference("pref_key_dark_colors_category");
            // The dark category is visible for dark or custom themes.
            darkColorCatPref.setVisible(theme.isDark() || theme.isCustom());

            LPreferenceCategory lightColorCatPref = (LPreferenceCategory) findPreference("pref_key_white_colors_category");
            // The light category is visible for light or custom themes. A custom theme therefore
            // shows both categories.
            lightColorCatPref.setVisible(!theme.isDark() || theme.isCustom());

            Preference appbarDarkColorPreference = findPreference("appbar_dark_color");
            appbarDarkColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference appbarDarkTxtColorPreference = findPreference("appbar_txt_dark_color");
            appbarDarkTxtColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference drawerDarkColorPreference = findPreference("drawer_color_dark");
            drawerDarkColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference drawerDarkTxtColorPreference = findPreference("drawer_txt_dark_color");
            drawerDarkTxtColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference cardsDarkColorPreference = findPreference("cards_dark_color");
            cardsDarkColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference cardTitleDarkColorPreference = findPreference("card_title_dark_color");
            cardTitleDarkColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference cardTxtDarkColorPreference = findPreference("card_text_dark_color");
            cardTxtDarkColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference recyclerDarkTxtColorPreference = findPreference("recycler_dark_text_color");
            recyclerDarkTxtColorPreference.setOnPreferenceClickListener(new ColorPreferenceClickListener(this));

            Preference ignoreSysDarkColor = findPreference("respect_sys_dark_theme");
            // The listener gets the theme read at the start of onCreate, not the theme in force
            // when the switch changes.
            ignoreSysDarkColor.setOnPreferenceChangeListener(
                    new SystemDarkThemeListener(
                            this,
                            theme
                    )
            );
        }

        /**
         * Shows a warning whose message comes from the provider. The apply button, which runs
         * action, is added only when provider.allowsApplyAnyway() is true or IGNORE_ILLEGIBILITY is enabled;
         * otherwise only cancel is offered.
         */
        public final void showIllegibilityWarning(Activity activity, app.theme.Illegibility provider, Runnable action) {
            DialogBuilder builder = new DialogBuilder(activity);
            builder.title(R.string.illegibility_warning_title);

            // The message comes from the provider each time the dialog is built, using the given
            // activity.
            String providerName = provider.message(activity);
            builder.ensureNotBuilt();
            builder.setMessage(providerName);
            builder.negativeTextRes(R.string.cancel);

            // IGNORE_ILLEGIBILITY is read from prefs on every call, so toggling it takes effect on
            // the next warning.
            if (provider.allowsApplyAnyway()
                    || BooleanPreference.IGNORE_ILLEGIBILITY.isEnabled(prefs)) {

                builder.positiveTextRes(R.string.apply_anyway);
                // The listener ignores the dialog and the button index and only runs action.
                OnDialogButtonListener listener = (d, which) -> action.run();
                builder.ensureNotBuilt();
                builder.setPositiveCallback(listener);
            }

            builder.show();
        }

        public final void showDarkColorPicker(SharedPreferences.Editor editor, int c0) {
            // When the fragment is detached, no dialog is shown and the editor is left untouched.
            if (getHost() == null) {
                return;
            }

            // The picker is seeded with the RGB parts of bkg_color_val, or black when it is unset,
            // and alpha is dropped. Example: 0xFF336699 gives r 51, g 102, b 153.
            int darkColor = prefs.getInt("bkg_color_val", Color.BLACK);
            int r = Color.red(darkColor);
            int g = Color.green(darkColor);
            int b = Color.blue(darkColor);

            ColorPickerDialog dialog = new ColorPickerDialog(getHostActivity(), r, g, b);

            dialog.setTitle(R.string.choose_dark_color);
            // c0 becomes the listener's bkgColor and is saved later under bkg_color_val; the
            // colour picked here goes under bkg_dark_color_val, through the same editor.
            dialog.listener = new SecondColorPickListener(this, c0, dialog, editor);
            dialog.show();
        }

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Loads pref_colors under rootKey; the keys that onCreate looks up must be defined in
            // it.
            setPreferencesFromResource(R.xml.pref_colors, rootKey);
        }
    }
}
