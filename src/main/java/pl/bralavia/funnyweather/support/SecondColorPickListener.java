/*
 * Handles the second colour picked in the dark-background picker. The pick is checked against the
 * custom dynamic theme for background legibility. An illegible colour opens the fragment's warning
 * dialog with a ColorApplyTask, and the picker stays open until the user applies. A legible colour
 * is applied at once through the same steps as that task: dismiss, save when darkAllowed, reset
 * the weather cache.
 */
package pl.bralavia.funnyweather.support;

import android.content.SharedPreferences;

import app.theme.ColorNamer;
import app.theme.ThemeManager;
import app.util2.BasePreferenceActivity;
import reporting.ErrorReporter;
import logging.LogLevel;
import pl.bralavia.funnyweather.update.WeatherUpdaterService;

public final class SecondColorPickListener implements ColorPickListener {

    public final int bkgColor;
    public final ColorPickerDialog dialog;
    public final SharedPreferences.Editor editor;
    public final ColorsSettingsActivity.ColorsSettingsFragment fragment;

    public SecondColorPickListener(ColorsSettingsActivity.ColorsSettingsFragment fragment, int bkgColor, ColorPickerDialog result, SharedPreferences.Editor editor2) {
        this.fragment = fragment;
        this.bkgColor = bkgColor;
        this.dialog = result;
        this.editor = editor2;
    }

    @Override
    public final void onColorSelected(int rgbColor) {
        ColorsSettingsActivity.ColorsSettingsFragment fragment = this.fragment;
        BasePreferenceActivity host = fragment.getHostActivity();

        if (host == null) {
            // If the host activity is gone, the failure is reported and nothing is dismissed or
            // saved.
            ErrorReporter.reportMessage(LogLevel.ACTIVITY_GONE, "ColorsSettingsActivity", "showPickerForSecondColor: ");
            return;
        }

        ColorNamer colorNamer = ColorNamer.BACKGROUND;
        ThemeManager themeManager = ThemeManager.CUSTOM_DYNAMIC;

        int r = this.bkgColor;
        // A non-null result means the picked colour is hard to read as a background; null means it
        // passed.
        app.theme.Illegibility illegibleIndicator = themeManager.findIllegibility(host, rgbColor, colorNamer);

        ColorPickerDialog dialog = this.dialog;
        SharedPreferences.Editor editor = this.editor;

        if (illegibleIndicator != null) {
            // The argument order puts rgbColor into ColorApplyTask's bkgColor and the first colour
            // into its darkColor, so both paths store the keys the same way.
            fragment.showIllegibilityWarning(fragment.getHostActivity(), illegibleIndicator, new ColorApplyTask(fragment, dialog, editor, rgbColor, r));
            return;
        }

        dialog.dismiss();

        if (fragment.darkAllowed) {
            // The picked colour goes under bkg_dark_color_val, the first colour under
            // bkg_color_val, and the background switches to "cd".
            editor.putInt("bkg_dark_color_val", rgbColor).putInt("bkg_color_val", r).putString("background", "cd").apply();
        }

        WeatherUpdaterService.resetWeatherCache();
    }
}
