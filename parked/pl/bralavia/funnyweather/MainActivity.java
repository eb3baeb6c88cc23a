/*
 * Shows the funny weather text, temperature and a condition icon on the watch. On start it asks
 * WearableSyncService for a non-forced sync and reads the cached weather on a worker thread,
 * posting the result to the main-thread handler. Fresh data arrives as a local RELOADVIEWS
 * broadcast sent by WeatherDataReceiver. Both paths end in updateViews, which reveals the content
 * layout once any text is present. Swiping, or tapping the icon on round screens, forces a sync.
 * Background colour and theme follow the "dynBkg" and "darkBkg" preferences and must be set before
 * super.onCreate.
 */
package pl.bralavia.funnyweather;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.wearable.view.ProgressSpinner;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import broadcast.LocalBroadcaster;
import pl.bralavia.common.DateFormats;
import pl.bralavia.common.LFWeatherPortable;
import pl.bralavia.funnyweather.release.R;

public class MainActivity extends Activity
{
	private RelativeLayout rootLayout;
	private ProgressSpinner spinner;
	private android.os.Handler handler;
	private SwipeRefreshLayout swipeRefresh;
	private TextView condFunnyView;
	private ImageView conditionIcon;
	private TextView tempFunnyView;
	private TextView tempValueView;
	private ColorDrawable backgroundDrawable;
	private SharedPreferences prefs;
	private boolean dynamicBkg;
	private boolean darkBkg;

	/**
	 * Kept separately because the icon cannot be read back from the ImageView when saving instance
	 * state.
	 */
	private int lastIconCode;
	/**
	 * Set once real data has been displayed; controls whether onSaveInstanceState stores the
	 * texts.
	 */
	private boolean dataShown = false;
	/**
	 * Cleared by the first non-null text; while set, content stays hidden until
	 * showContentIfNoData runs.
	 */
	private boolean noData = true;
	private LFWeatherPortable weatherData;
	
	/**
	 * Creates the window drawable once and reuses it. A different colour either fades over 3000 ms
	 * through AppState.colorEvaluator or is set at once. A freshly created drawable already has
	 * the target colour, so nothing animates on first use.
	 */
	private void applyBackgroundColor(int color, boolean anim)
    {
		setTheme(R.style.AppTheme);

		if (backgroundDrawable == null)
        {
			backgroundDrawable = new ColorDrawable(color);
			getWindow().setBackgroundDrawable(backgroundDrawable);
        }
		else
		{
			getWindow().setBackgroundDrawable(backgroundDrawable);
		}

		if (backgroundDrawable.getColor() != color) {
			if(anim) {
				ObjectAnimator bgcAnim = ObjectAnimator.ofObject(backgroundDrawable, "color",
						AppState.colorEvaluator, color);
				bgcAnim.setDuration(3000L);
				bgcAnim.start();
			} else {
				backgroundDrawable.setColor(color);
			}
		}
    }

	/**
	 * A null string leaves that view's old text in place. Icon codes 1 to 11 pick a drawable; any
	 * other code, for example 0, falls back to the cloudy icon, the same one code 1 uses.
	 */
	private void updateViews(final String condFunny, final int idCond, final String tempVal, final String tempFunny)
	{
		if(condFunny != null) {
			condFunnyView.setText(condFunny);
			noData = false;
		}
		if(tempVal != null) {
			tempValueView.setText(tempVal);
			noData = false;
		}
		if(tempFunny != null) {
			tempFunnyView.setText(tempFunny);
			noData = false;
		}
		switch (idCond) {
			case 1:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_cloudy));
				break;
			case 2:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_partlycloudy));
				break;
			case 3:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_partlycloudy_night));
				break;
			case 4:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_fog));
				break;
			case 5:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_rainy));
				break;
			case 6:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_windy_variant));
				break;
			case 7:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_sunny));
				break;
			case 8:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_night));
				break;
			case 9:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_snowy));
				break;
			case 10:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_lightning));
				break;
			case 11:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_pouring));
				break;
			default:
				conditionIcon.setImageDrawable(getDrawable(R.drawable.weather_cloudy));
				break;
		}
		// Only the icon was set, so the spinner stays until data or the delayed
		// showContentIfNoData.
		if (noData)
			return;
		dataShown = true;
		showContent();
	}

	/**
	 * force is read by WearableSyncService.onHandleIntent; false lets the service skip the request
	 * if the last host sync is recent.
	 */
	private void requestSync(boolean force)
	{
		Intent syncIntent = new Intent(this, WearableSyncService.class);
		syncIntent.setAction("pl.bralavia.funnyweather.ACTION_SYNC");
		syncIntent.putExtra("EXTRA_FORCE_SYNC", force);
		startService(syncIntent);
	}
	
	private void loadWeatherInBackground()
	{
		// Runs loadCache off the main thread because it reads and deserializes a file.
		new Thread(this::loadCache).start();
	}

	private void applyLightTheme() {
		setTheme(R.style.AppTheme);
	}

	private void applyDarkTextTheme() {
		setTheme(R.style.AppTheme_DarkText);
	}
	
	private final IntentFilter reloadFilter = new IntentFilter("pl.bralavia.funnyweather.ACTION.RELOADVIEWS");
	private final BroadcastReceiver reloadReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Extras missing or without the weather parcel are ignored.
			if (intent != null && "pl.bralavia.funnyweather.ACTION.RELOADVIEWS".equals(intent.getAction())) {
				Log.v("WearMainActivity", "Received views synchronization request from service!");
				Bundle b = intent.getExtras();
				if (b == null)
					return;
				final LFWeatherPortable w = b.getParcelable("pl.bralavia.funnyweather.lfwidgetweather");
				if (w == null)
					return;
				Log.v("WearMainActivity", "Updating views with new weather data.");
				final String cond_funny = w.getCondFunny();
				final int cond_code = w.getWearableIconCode();
				final String temp_val = w.getT();
				final String temp_funny = w.getTempFunny();

				// Also clears the refresh indicator, which may still be spinning from a swipe or
				// tap.
				lastIconCode = cond_code;
				updateViews(cond_funny, cond_code, temp_val, temp_funny);
				swipeRefresh.setRefreshing(false);
			}
		}
    };
					
	private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
	{
		
		@Override
		public void onRefresh()
		{
			requestSync(true);
			WearableSyncService.enqueueAnalytics(MainActivity.this, 
					false, "sync", "square_swipe");
			// The indicator is cleared after 3 s whether or not new data has arrived.
			handler.postDelayed(this::stopRefreshing, 3000L);
		}
		
		void stopRefreshing()
		{
			swipeRefresh.setRefreshing(false);
		}
	};
	
	private final View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A tap does not start the indicator by itself the way a swipe does, so it is turned
			// on here.
			swipeRefresh.setRefreshing(true);
			requestSync(true);
			
			WearableSyncService.enqueueAnalytics(MainActivity.this, false, "sync", "round_click");
			handler.postDelayed(this::stopRefreshing, 3000L);
		}
		
		void stopRefreshing()
		{
			swipeRefresh.setRefreshing(false);
		}
	};

	private void showContent()
	{
		spinner.a();
		rootLayout.setVisibility(View.VISIBLE);
	}
	
	WindowInsets applyRoundInsets(View view, WindowInsets inset)
	{
		// The tap-to-refresh listener is attached only on round screens.
		if (inset.isRound())
			conditionIcon.setOnClickListener(clickListener);
		// Lets the view keep its default inset handling.
		view.onApplyWindowInsets(inset);
		return inset;
	}

	/**
	 * Runs on a worker thread; the read holds cacheLock so it cannot overlap a write from
	 * WeatherDataReceiver. A failed read is reported through LWearApplication.sendLog and leaves
	 * weatherData as it was.
	 */
	void loadCache()
	{
		File cache = new File(LWearApplication.cacheFilePath);
		if (cache.exists()) {
			try {
				synchronized (LWearApplication.cacheLock) {
					weatherData = DateFormats.fromFile(cache).getWeather();
				}
			} catch (IOException | ClassNotFoundException e) {
				LWearApplication.sendLog(this, "WearMainActivity", "Cannot desrialize lfw cache", e);
			}
		}
		if (weatherData != null) {
			Log.v("WearMainActivity", "Using cached weather data!");
			// Views may only be touched on the main thread, where handler was created.
			handler.post(this::showCachedWeather);
		}
	}

	@SuppressWarnings("ConstantConditions")
	void showCachedWeather()
	{
		final String cond_funny = weatherData.getCondFunny();
		final int cond_code = weatherData.getWearableIconCode();
		final String temp_val = weatherData.getT();
		final String temp_funny = weatherData.getTempFunny();
		lastIconCode = cond_code;
		updateViews(cond_funny, cond_code, temp_val, temp_funny);
	}
	
	/**
	 * Posted 7777 ms after each resume so the layout becomes visible even if no data has arrived.
	 */
	void showContentIfNoData()
	{
		if (noData)
			showContent();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dynamicBkg = prefs.getBoolean("dynBkg", true);
		darkBkg = prefs.getBoolean("darkBkg", false);
		// A colour saved in the instance state takes precedence over AppState's colour.
		int fromState = AppState.getBackgroundColor();
		if (savedInstanceState != null) {
			fromState = savedInstanceState.getInt("background_color", fromState);
		}
		// setTheme must run before super.onCreate and setContentView to take effect.
		if (dynamicBkg)
			applyBackgroundColor(fromState, false);
		else
			if (darkBkg)
				applyLightTheme();
			else
				applyDarkTextTheme();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		handler = new android.os.Handler();
		rootLayout = (RelativeLayout) findViewById(R.id.l_relative_root);
		spinner = (ProgressSpinner) findViewById(R.id.spinner);

		condFunnyView = (TextView) findViewById(R.id.tv_cond_funny);
		conditionIcon = (ImageView) findViewById(R.id.iv_cond);
		tempValueView = (TextView) findViewById(R.id.tv_temp_value);
		tempFunnyView = (TextView) findViewById(R.id.tv_temp_funny);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		findViewById(R.id.relative_root_of_all_roots)
				.setOnApplyWindowInsetsListener(this::applyRoundInsets);
		// Registered before saved state is restored, so later broadcasts can overwrite the
		// restored texts.
		LocalBroadcaster.getInstance(this).registerReceiver(reloadReceiver, reloadFilter);
		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("useBundle")) {
				updateViews(savedInstanceState.getString("condFunny"),
						savedInstanceState.getInt("idCond"),
						savedInstanceState.getString("tempVal"),
						savedInstanceState.getString("tempFunny"));
			}
		}
		swipeRefresh.setOnRefreshListener(refreshListener);
		requestSync(false);
		loadWeatherInBackground();
		// A black tint is used only when both flags are off; every other combination gets the
		// light grey tint.
		if ((!dynamicBkg) && (!darkBkg)) {
			final int myColor = getColor(R.color.black);
			conditionIcon.setColorFilter(myColor);
		}
		else {
			final int myColor = getColor(R.color.lmaterial_grey_100);
			conditionIcon.setColorFilter(myColor);
		}
	}
	
	@Override
	public void onDestroy()
	{
		LocalBroadcaster.getInstance(this).unregisterReceiver(reloadReceiver);
		// Disconnects the shared Google API client on a background thread.
		LWearApplication.connectInBackground();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are read again because WeatherDataReceiver may have changed them while the
		// activity was paused.
		dynamicBkg = prefs.getBoolean("dynBkg", true);
		darkBkg = prefs.getBoolean("darkBkg", false);
		dynamicBkg = prefs.getBoolean("dynBkg", true);
		darkBkg = prefs.getBoolean("darkBkg", false);
		if(dynamicBkg)
			applyBackgroundColor(AppState.getBackgroundColor(), true);
		else
			if (darkBkg)
				applyLightTheme();
			else
				applyDarkTextTheme();
		handler.postDelayed(this::showContentIfNoData, 7777L);
		WearableSyncService.enqueueAnalytics(this, true, null, "WearMainActivity");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (backgroundDrawable != null)
			outState.putInt("background_color", backgroundDrawable.getColor());
		// The "useBundle" flag tells onCreate that the strings and icon code are present.
		if (dataShown) {
			outState.putBoolean("useBundle", true);
			if (condFunnyView != null)
				outState.putString("condFunny", condFunnyView.getText().toString());
			outState.putInt("idCond", lastIconCode);
			if (tempValueView != null)
				outState.putString("tempVal", tempValueView.getText().toString());
			if (tempFunnyView != null)
				outState.putString("tempFunny", tempFunnyView.getText().toString());
		}
	}
}
