/*
 * Handles a colour chosen in the colours settings picker, in one of two modes chosen by kind. Both
 * modes first test whether the colour is illegible as a background. An illegible colour shows a
 * warning that carries a ColorPickTask and leaves the dialog open, while a legible one dismisses
 * the dialog. Kind 0 checks against the custom dynamic theme and then opens the dark colour picker
 * as a next step. Any other kind checks against the activity's current theme and writes the colour
 * itself.
 */
package pl.bralavia.funnyweather.support;

import android.content.SharedPreferences;

import pl.bralavia.funnyweather.update.WeatherUpdaterService;
import app.theme.ColorNamer;
import app.theme.ThemeManager;

public final class ColorSelectListener implements ColorPickListener {

    public final int kind;
    public final ColorsSettingsActivity.ColorsSettingsFragment settings;
    public final ColorsSettingsActivity activity;
    public final ColorPickerDialog dialog;
    public final SharedPreferences.Editor editor;

    public ColorSelectListener(final ColorsSettingsActivity.ColorsSettingsFragment settings, final ColorsSettingsActivity activity,
                               final ColorPickerDialog dialog,
                               final SharedPreferences.Editor editor, final int kind) {
        this.kind = kind;
        this.settings = settings;
        this.activity = activity;
        this.dialog = dialog;
        this.editor = editor;
    }

    @Override
    public void onColorSelected(final int color) {
        switch (kind) {
            case 0: {
                final ColorsSettingsActivity.ColorsSettingsFragment settings = this.settings;
                final ColorsSettingsActivity activity = this.activity;
                // Kind 0 tests against ThemeManager.CUSTOM_DYNAMIC rather than the theme now in
                // use.
                final app.theme.Illegibility err =
                        ThemeManager.CUSTOM_DYNAMIC.findIllegibility(activity,
                                color, ColorNamer.BACKGROUND);
                final ColorPickerDialog dialog = this.dialog;
                final SharedPreferences.Editor editor = this.editor;
                // For an illegible colour the picker is not dismissed. The warning gets a
                // ColorPickTask carrying the dialog, editor and colour.
                if (err != null) {
                    settings.showIllegibilityWarning(activity, err,
                            new ColorPickTask(settings, dialog, editor, color, 1));
                } else {
                    dialog.dismiss();
                    // Nothing is applied to the editor here, so the dark picker step receives it
                    // with no write done yet.
                    settings.showDarkColorPicker(editor, color);
                }
                return;
            }
            default: {
                final ColorsSettingsActivity.ColorsSettingsFragment settings = this.settings;
                final ColorsSettingsActivity activity = this.activity;
                final app.theme.Illegibility error =
                        activity.themeDelegate.current.findIllegibility(activity, color,
                                ColorNamer.BACKGROUND);
                final ColorPickerDialog dialog = this.dialog;
                final SharedPreferences.Editor editor = this.editor;
                if (error != null) {
                    settings.showIllegibilityWarning(activity, error,
                            new ColorPickTask(settings, dialog, editor, color, 0));
                } else {
                    dialog.dismiss();
                    // Values are stored only when darkAllowed is set: the same colour goes to both
                    // the dark and the light background keys, and background becomes "c". When it
                    // is false, nothing is written here, but the weather cache is still reset
                    // below for every legible colour.
                    if (settings.darkAllowed) {
                        editor.putInt("bkg_dark_color_val", color).
                                putInt("bkg_color_val", color).
                                putString("background", "c").apply();
                    }
                    WeatherUpdaterService.resetWeatherCache();
                }
                return;
            }
        }
    }
}
