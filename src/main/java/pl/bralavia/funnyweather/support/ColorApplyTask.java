/*
 * Runnable that applies a chosen pair of background colours once the user accepts an illegibility
 * warning. It dismisses the picker, saves the colours and the "cd" background only when
 * darkAllowed is set, and always resets the weather cache.
 */
package pl.bralavia.funnyweather.support;

import android.content.SharedPreferences;

import pl.bralavia.funnyweather.update.WeatherUpdaterService;

public final class ColorApplyTask implements Runnable {

	public final int bkgColor;
	public final ColorPickerDialog dialog;
	public final SharedPreferences.Editor editor;
	public final ColorsSettingsActivity.ColorsSettingsFragment fragment;
	public final int darkColor;

	public ColorApplyTask(
			ColorsSettingsActivity.ColorsSettingsFragment fragment, ColorPickerDialog dialog, SharedPreferences.Editor editor, int bkgColor, int darkColor) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.editor = editor;
		this.bkgColor = bkgColor;
		this.darkColor = darkColor;
	}

	@Override
	public final void run() {
		ColorsSettingsActivity.ColorsSettingsFragment fragment = this.fragment;
		// Fails fast with a NullPointerException when the fragment is null.
		fragment.getClass();
		dialog.dismiss();
		if (fragment.darkAllowed) {
			// bkgColor is stored under bkg_dark_color_val and darkColor under bkg_color_val,
			// matching SecondColorPickListener's direct path.
			editor.putInt("bkg_dark_color_val", bkgColor).putInt("bkg_color_val", darkColor).
					putString("background", "cd").apply();
		}

		WeatherUpdaterService.resetWeatherCache();
	}
}
