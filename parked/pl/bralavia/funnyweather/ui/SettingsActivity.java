/*
 * Builds the settings screen: the activity picks a theme (dynamic coloured background, dark or
 * light) from shared preferences before calling super.onCreate, optionally draws a coloured strip
 * behind a translucent status bar, then puts a SettingsFragment in the content area. The activity
 * and fragment share static state: appState, prefs and the single background drawable. The
 * fragment loads pref_main and attaches listeners built from its own handler methods. Handlers
 * that change the background or language write settings and call recreate(), so onCreate runs
 * again and rereads them. Location and widget handlers start WeatherUpdaterService or
 * WidgetUpdaterService work.
 */
package pl.bralavia.funnyweather.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ListView;

import tracking.ContextInfo;
import pl.bralavia.funnyweather.AppState;
import pl.bralavia.funnyweather.Logger;
import pl.bralavia.funnyweather.R;
import pl.bralavia.funnyweather.WeatherUpdaterService;
import pl.bralavia.funnyweather.WidgetUpdaterService;
import pl.bralavia.funnyweather.tools.ActivityUtils;
import pl.bralavia.funnyweather.tools.Analytics;
import pl.bralavia.funnyweather.tools.BackgroundUtils;
import pl.bralavia.funnyweather.tools.BaseActivity;
import pl.bralavia.funnyweather.tools.CompatUtils;
import pl.bralavia.funnyweather.tools.SeekBarPreference;

public class SettingsActivity extends BaseActivity {
	/**
	 * Set in onCreate and read later by onBackPressed and by the fragment's session-tracking
	 * thread.
	 */
	private static       AppState             appState;
	/**
	 * Assigned before super.onCreate, so fragment code that runs during or after it can use it
	 * directly.
	 */
	private static       SharedPreferences    prefs;
	/**
	 * Read once in onCreate; onResume uses it to decide whether to animate the background.
	 */
	private static       boolean              dynamicBackground;
	/**
	 * The one ColorDrawable used as the window background, kept so that later calls can animate
	 * its colour; onDestroy clears it so the next instance builds a fresh one.
	 */
	private static       ColorDrawable        backgroundDrawable;

	/**
	 * Shared by every preference passed to bindSummary.
	 */
	@SuppressWarnings("deprecation")
	private static final Preference.OnPreferenceChangeListener summaryListener = SummaryUpdateListeners.create();


	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		appState = AppState.getInstance(this);

		ActivityUtils.init(this);
		setupActionBar();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// All theme calls below come before super.onCreate.
		dynamicBackground = prefs.getBoolean("dynamic_background", true);
		final boolean darkBackground  = prefs.getBoolean("dark_background", false);
		int backgroundColor = BackgroundUtils.getDefaultColor();
		
		// A restored colour lets a recreated screen start from the colour it showed before, not
		// from the default.
		if (savedInstanceState != null ) {
			backgroundColor = savedInstanceState.getInt("background_color", backgroundColor);
		}
		
		// The colour is set without animation here; onResume then animates toward the default. For
		// example, a saved colour A and default B show A at once, then fade to B over three
		// seconds.
		if (dynamicBackground) {
			applyBackgroundColor(backgroundColor, false);
			BackgroundUtils.applyTheme(this, true);
		} else {
			if (darkBackground) {
				BackgroundUtils.setDarkTheme(this);
				BackgroundUtils.applyTheme(this, true);
			} else {
				BackgroundUtils.setLightTheme(this);
				BackgroundUtils.applyTheme(this, false);
			}
		}

		super.onCreate(savedInstanceState);

		if (CompatUtils.supportsTranslucentBars()) {
			final Window w = getWindow();
			w.setFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS, LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// Draw a colored view behind the translucent status bar
			final int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			// getIdentifier returns 0 when the dimension is not found, and then no strip is added.
			if (resourceId > 0) {
				final int height = getResources().getDimensionPixelSize(resourceId);

				final View statusBarBackground = new View(this);
				// Width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT); the height is then
				// overwritten with the status bar height in pixels.
				statusBarBackground.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
				statusBarBackground.getLayoutParams().height = height;

				((ViewGroup) w.getDecorView()).addView(statusBarBackground);
				statusBarBackground.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));
			}
		}

		// replace, not add, so any fragment already in the content container is swapped for this
		// new one.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}

	private void setupActionBar() {
		// Only acts when the returned bar is non-null; the title comes from action_settings.
		final k.a_2 actionBar = a();
		if (actionBar != null) {
			actionBar.a(true);
			actionBar.a(getString(R.string.action_settings));
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			// The home button closes the screen the same way as back, with no navigation
			// elsewhere.
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	// Shows the chosen entry (or the raw value) as the preference summary
	static boolean updateSummary(final Preference preference, final Object value) {
		// value must not be null, since toString() is called on it.
		final String stringValue = value.toString();
		if (preference instanceof ListPreference) {
			final ListPreference listPreference = (ListPreference) preference;
			// findIndexOfValue returns -1 for a value that is not among the entry values; the
			// summary is then cleared to null, not left stale.
			final int index = listPreference.findIndexOfValue(stringValue);
			preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
		} else {
			preference.setSummary(stringValue);
		}
		// Returning true lets the preference framework store the new value.
		return true;
	}

	private static void bindSummary(@NonNull final Preference preference) {
		// The listener is called once by hand with the stored string (default "") so the summary
		// is filled when the screen opens, not only after the first change.
		preference.setOnPreferenceChangeListener(summaryListener);
		summaryListener.onPreferenceChange(preference,
				PreferenceManager.getDefaultSharedPreferences(preference.getContext())
						.getString(preference.getKey(), ""));
	}

	private static void setLanguageValues(final ListPreference p) {
		// Entry values are paired with the XML entries by index, so the entries must list the same
		// three languages in the same order.
		p.setEntryValues(new String[] {
				"en",
				"hu",
				"pl"
		});
	}
	
	private void applyBackgroundColor(final int toColor, final boolean animate) {
		// The drawable is created only once; later calls set the same object on the window again.
		if (backgroundDrawable == null) {
			backgroundDrawable = new ColorDrawable(toColor);
			getWindow().setBackgroundDrawable(backgroundDrawable);
		} else {
			getWindow().setBackgroundDrawable(backgroundDrawable);
		}
		
		// Nothing happens when the colour already matches; otherwise the colour property is
		// animated over 3000 ms with BackgroundUtils.colorEvaluator, or set at once.
		if (backgroundDrawable.getColor() != toColor) {
			if (animate) {
				final ObjectAnimator obja = ObjectAnimator.ofObject(backgroundDrawable, "color", BackgroundUtils.colorEvaluator, toColor);
				obja.setDuration(3000).start();
			} else {
				backgroundDrawable.setColor(toColor);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		Logger.debug("SettingsActivity", "onBackPressedFragment()");
		// The app state is told about the back press before the activity finishes.
		appState.handleBackPress();
		super.onBackPressed();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Nothing is saved before a drawable exists; onCreate then falls back to the default
		// colour.
		if (backgroundDrawable != null) {
			outState.putInt("background_color", backgroundDrawable.getColor());
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (dynamicBackground) applyBackgroundColor(BackgroundUtils.getDefaultColor(), true);
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the static field stops the next instance from reusing a drawable tied to this
		// window.
		backgroundDrawable = null;
		Logger.debug("SettingsActivity", "onDestroy()");
		super.onDestroy();
	}
	
	public static class SettingsFragment extends PreferenceFragment {
		/**
		 * Set in onAttach and cleared in onDetach; every handler checks it for null before use.
		 */
		private @Nullable SettingsActivity activity;
		
		@Override
		public void onAttach(final Context context) {
			// The cast requires that this fragment is hosted only by SettingsActivity.
			activity = (SettingsActivity) context;
			super.onAttach(context);
		}
		
		@Override
		public void onDetach() {
			activity = null;
			super.onDetach();
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// Wait off the main thread until the app state is no longer busy
			new Thread(() -> {
				synchronized (AppState.lock) {
					while (appState.isBusy()) {
						CompatUtils.waitOn(AppState.lock);
					}
				}
				if (appState != null && activity != null) Analytics.trackSession("SettingsActivity", appState.getSessionId(), ContextInfo.getInfo(activity));
			}).start();
		}
		
		@Override
		public void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			Logger.debug("SettingsActivity", "onCreate()");
			addPreferencesFromResource(R.xml.pref_main);
			setHasOptionsMenu(true);
			
			// Falls back to getActivity() when onAttach has not set the field.
			if (activity == null) activity = (SettingsActivity) getActivity();

			// Each key must exist in pref_main with a matching type, or the casts and later calls
			// will fail.
			final ListPreference    background    = (ListPreference)    findPreference("background");
			final Preference        accentColor   = findPreference("accent_color");
			final ListPreference    langPref      = (ListPreference)    findPreference("lang_pref");
			final SwitchPreference  autoLocateS   = (SwitchPreference)  findPreference("auto_locate_switch");
			final Preference        changeLoc     = findPreference("custom_loc");
			final SeekBarPreference widgetOpac    = (SeekBarPreference) findPreference("widget_opacity");
			final SeekBarPreference tempUnitPref  = (SeekBarPreference) findPreference("temperature_preference");
			

			background.setOnPreferenceChangeListener(BackgroundChangeListeners.create(this));
			accentColor.setOnPreferenceClickListener(AccentColorClickListeners.create(this));
			setLanguageValues(langPref);
			langPref.setOnPreferenceChangeListener(LanguageChangeListeners.create(this));
			
			tempUnitPref.setValue(prefs.getInt("temperature_preference", 0));
			autoLocateS.setOnPreferenceChangeListener(AutoLocateChangeListeners.create(this, changeLoc));
			// With auto-locate off, the custom location is enabled only if a city name is saved;
			// an empty name switches auto-locate back on in both prefs and the switch. For
			// example, the switch off with city_name_cust "" ends with the switch on and the
			// location entry disabled.
			if (!prefs.getBoolean("auto_locate_switch", true)) {
				changeLoc.setEnabled(true);
				final String customLoc = autoLocateS.getSharedPreferences().getString("city_name_cust", "");
				if (!customLoc.contentEquals("")){
					changeLoc.setTitle(getResources().getString(R.string.custom_loc_set) + " " +customLoc);
				} else {
					changeLoc.setTitle(R.string.custom_loc_disabled);
					prefs.edit().putBoolean("auto_locate_switch", true).apply();
					autoLocateS.setChecked(true);
					changeLoc.setEnabled(false);
				}
				
			} else {
				changeLoc.setTitle(R.string.custom_loc_disabled);
			}
			
			changeLoc.setOnPreferenceClickListener(CustomLocationClickListeners.create(this));
			widgetOpac.setValue(prefs.getInt("widget_opacity", 100));
			widgetOpac.setOpacityChangeListener(OpacityChangeListeners.create(this));
			findPreference("widget_timestamp_enabled").setOnPreferenceChangeListener(TimestampChangeListeners.create(this));


			// These two summaries are set once here; langPref is not bound to summaryListener.
			background.setSummary(background.getEntry());
			langPref.setSummary(langPref.getEntry());
			
			bindSummary(findPreference("wind_units"));
			bindSummary(findPreference("press_units"));
			bindSummary(findPreference("temp_unit"));
			bindSummary(findPreference("precip_intens_unit"));

			// The summary names the stored accent colour, or the cyan accent when none is stored.
			if (activity != null) accentColor.setSummary(CompatUtils.getColorName(
					prefs.getInt("accent_color", ContextCompat.getColor(activity, 
							R.color.colorAccentCyan)), activity, false));
		}

		boolean onBackgroundChanged(final Preference background, final Object newValue) {
			final SharedPreferences.Editor editor = background.getEditor();
			final ListPreference listPreference = (ListPreference) background;

			// The summary is updated before the null checks, so it changes even when the value is
			// then rejected.
			final int index = listPreference.findIndexOfValue(newValue.toString());
			final CharSequence stringValue = index >= 0? listPreference.getEntries()[index] : null;

			background.setSummary(stringValue);

			// Returning false rejects the new value, so nothing is stored when the editor or host
			// is missing.
			if (editor == null || activity == null) return false;
			
			// "b" selects dark and "w" white; any other value selects the dynamic background.
			switch ((String) newValue) {
				default:
					editor.putBoolean("dynamic_background", true);
					editor.putBoolean("dark_background", false);
					break;
					
				case "b":
					editor.putBoolean("dynamic_background", false);
					editor.putBoolean("dark_background", true);
					Analytics.trackEvent(ContextInfo.getInfo(activity), "dark_bkg");
					break;
					
				case "w":
					editor.putBoolean("dynamic_background", false);
					editor.putBoolean("dark_background", false);
					Analytics.trackEvent(ContextInfo.getInfo(activity), "white_bkg");
					break;
			}
			
			editor.apply();
			// Recreating reruns onCreate, which reads the two flags just written and picks the
			// theme.
			activity.recreate();

			return true;
		}

		boolean openColorPicker(@SuppressWarnings("UnusedParameters") final Preference preference) {
			final ColorPickerDialog cpd = new ColorPickerDialog();
			// show() can throw IllegalStateException, for example after the state is saved; the
			// error is logged and the click is dropped.
			try {
				cpd.show(getFragmentManager(), "ColorPickerDialog");
			} catch (final IllegalStateException e) {
				Logger.error("SettingsActivity", "ColorPickerDialog#show()", e);
			}
			
			return false;
		}

		boolean onLanguageChanged(@SuppressWarnings("UnusedParameters") final Preference singlePreference,
								  final Object newValue) {
			// Returning false keeps the framework from storing the value itself; the language goes
			// through ActivityUtils.setLanguage, and the screen is recreated to use it.
			if (activity != null) {
				ActivityUtils.setLanguage(activity, (String) newValue);
				activity.recreate();
			}

			return false;
		}

		boolean onAutoLocateChanged(final Preference custLocPref,
									@SuppressWarnings("UnusedParameters") final Preference autoLocPref,
									final Object newValue) {

			// newValue is the switch's new state. When it is turned off with a saved city, that
			// city is shown and a sync with tag custLoc is requested; with no city the location
			// picker opens.
			if (!(boolean) newValue) {
				custLocPref.setEnabled(true);
				if (prefs.getString("city_name_cust", null) != null) {
					custLocPref.setTitle(getResources().getString(R.string.custom_loc_set)
							+ " " + prefs.getString("city_name_cust", null));
					if (activity != null) WeatherUpdaterService.buildSyncIntent(activity, "custLoc", true, 0);
				} else {
					custLocPref.setTitle(getString(R.string.change_location));
					showLocationPicker();
				}
			} else {
				custLocPref.setTitle(R.string.custom_loc_disabled);
				if (activity != null) WeatherUpdaterService.buildSyncIntent(activity, "custLoc", true, 0);
			}

			// Returning true always accepts the switch change, whichever branch ran.
			return true;
		}

		boolean onCustomLocationClick(final Preference singlePreference) {
			// The picker opens only while auto-locate is off; a missing key counts as on.
			if (!prefs.getBoolean("auto_locate_switch", true)) {
				showLocationPicker();
			}

			return false;
		}
		
		void refreshWidgetSettings() {
			if (activity != null) {
				// Starts WidgetUpdaterService with the refresh_widget_settings action.
				final Intent i = new Intent(activity, WidgetUpdaterService.class);
				i.setAction("refresh_widget_settings");
				activity.startService(i);
			}
		}

		boolean onWidgetTimestampChanged(@SuppressWarnings("UnusedParameters") final Preference singlePreference,
										 @SuppressWarnings("UnusedParameters") final Object newValue) {
			if (activity != null) {
				final Intent i = new Intent(activity, WidgetUpdaterService.class);
				i.setAction("refresh_widget_settings");
				activity.startService(i);
				
				// The toggle is accepted only when the service could be started; with no host it
				// returns false and the change is rejected.
				return true;
			}
			
			return false;
		}

		private void showLocationPicker() {
			if (activity != null) {
				// Does nothing while the fragment is detached.
				new LocationDialog(activity, 0).show();
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();

			final SwitchPreference autoLocateS = (SwitchPreference) findPreference("auto_locate_switch");
			final Preference changeLoc = findPreference("custom_loc");

			// Repeats the onCreate check each time the fragment resumes, so the title shows a city
			// saved while the screen was away.
			if (!prefs.getBoolean("auto_locate_switch", true)) {
				changeLoc.setEnabled(true);
				final String customLoc = autoLocateS.getSharedPreferences().getString("city_name_cust", "");
				if (!customLoc.contentEquals("")) {
					changeLoc.setTitle(getResources().getString(R.string.custom_loc_set) + " " +customLoc);
				} else {
					changeLoc.setTitle(R.string.custom_loc_disabled);
					prefs.edit().putBoolean("auto_locate_switch", true).apply();
					autoLocateS.setChecked(true);
					changeLoc.setEnabled(false);
				}

			} else {
				changeLoc.setTitle(R.string.custom_loc_disabled);

			}
		}

		@Override
		public View onCreateView(final LayoutInflater inflater,
								 final ViewGroup container,
								 final Bundle savedInstanceState) {
			final View view = super.onCreateView(inflater, container, savedInstanceState);

			// Push the list below the translucent status bar and action bar
			if (view != null && CompatUtils.supportsTranslucentBars()) {
				final ListView lv = (ListView) view.findViewById(android.R.id.list);

				if (lv != null) {
					final int lpt = lv.getPaddingTop();
					final int lpb = lv.getPaddingBottom();

					// The existing top padding goes through pxToDp, gets 37 added, and comes back
					// through dpToPx; the 128 added next is used as it is, with no conversion.
					final int dp_val = BackgroundUtils.dpToPx(
							BackgroundUtils.pxToDp(lpt,
									lv.getContext()) + 37,
							lv.getContext());

					lv.setPadding(lv.getPaddingLeft(), 128 + dp_val,
							lv.getPaddingRight(),
							lpb);
					// Left and right padding and the original bottom padding are kept; only the
					// top changes.
					lv.invalidate();
				}
			}

			return view;
		}
	}
}
