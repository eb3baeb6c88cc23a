/*
 * Handles a picked colour for one ColorPreference: it stores the colour under the preference key,
 * resets the weather cache for some keys, and always redraws the preference.
 */
package pl.bralavia.funnyweather.support;

import android.content.SharedPreferences;

import app.util4.AppUtils2;
import pl.bralavia.funnyweather.update.WeatherUpdaterService;

import java.util.function.IntConsumer;

public final class ColorChangeListener implements IntConsumer {

	public final ColorsSettingsActivity.ColorsSettingsFragment fragment;
	public final ColorPreference preference;

	public ColorChangeListener(ColorsSettingsActivity.ColorsSettingsFragment fragment, ColorPreference colorPreference) {
		this.fragment = fragment;
		this.preference = colorPreference;
	}

	@Override
	public final void accept(int color) {
		ColorsSettingsActivity.ColorsSettingsFragment fragment = this.fragment;
		fragment.getClass();
		ColorPreference preference = this.preference;
		String key = preference.getKey();

		SharedPreferences.Editor editor = fragment.prefs.edit();
		editor.putInt(key, color);

		// Without darkAllowed the edit is never applied, so the colour is not saved, but the
		// preference is still notified below.
		if (fragment.darkAllowed) {
			editor.apply();
		}

		// The cache is reset only while the fragment is attached and the key is one of these four;
		// other keys, such as the drawer or card colours, skip the reset.
		if (fragment.getHost() != null && AppUtils2.INSTANCE.equalsAny(key, new String[]{"bkg_color_val", "recycler_text_color", "appbar_color",
				"appbar_txt_color"})) {
			WeatherUpdaterService.resetWeatherCache();
		}

		preference.notifyChanged();
	}

	public final IntConsumer andThen(IntConsumer consumer) {
		return IntConsumer.super.andThen(consumer);
	}
}
