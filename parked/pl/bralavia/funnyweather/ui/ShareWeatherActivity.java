/*
 * Builds a shareable image of today's and tomorrow's weather, lets the user pick which parts
 * appear and add a caption, and hands the saved JPEG to a system share chooser. Weather arrives
 * through a local broadcast that fills mWeatherValues; refreshPreview and the six checkbox
 * handlers copy those values, or "no data" fallbacks, into the ShareImageBuilder and re-render the
 * preview after each change. Sharing renders and saves the image on a worker thread, then returns
 * to the main thread through mHandler to launch the chooser. The receiver is registered only
 * between onStart and onStop, so broadcasts sent while the screen is stopped are not seen.
 */
package pl.bralavia.funnyweather.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import pl.bralavia.funnyweather.AppState;
import pl.bralavia.funnyweather.R;
import pl.bralavia.funnyweather.ShareImageBuilder;
import pl.bralavia.funnyweather.Logger;
import pl.bralavia.funnyweather.WeatherUpdaterService;
import pl.bralavia.funnyweather.lfweather.LFWeather;
import pl.bralavia.funnyweather.lfweather.LFWeatherDaily;
import pl.bralavia.funnyweather.tools.ActivityUtils;
import pl.bralavia.funnyweather.tools.Analytics;
import pl.bralavia.funnyweather.tools.BackgroundUtils;
import pl.bralavia.funnyweather.tools.CompatUtils;
import pl.bralavia.common.DateFormats;
import info.ContextInfo;
import base.BaseActivity;

public class ShareWeatherActivity extends BaseActivity  {

	/**
	 * Passed to FileProvider.getUriForFile, which throws IllegalArgumentException if no provider
	 * with this authority is declared or the file lies outside its configured paths; saveImage
	 * catches that case.
	 */
	private static final String PROVIDER_AUTHORITY = "pl.bralavia.funnyweather.release.fileprovider";

	/**
	 * Matches the action string checked again inside mWeatherReceiver.onReceive.
	 */
	private static final IntentFilter sFilter = new IntentFilter("shareable_weather");
	private static final String TAG = "ShareWeatherActivity";

	private ImageView            previewImage;
	private ShareImageBuilder    imageBuilder;
	/**
	 * Created in onCreate on the main thread, so runnables posted from worker threads run on the
	 * main thread, where views and Toasts must be touched.
	 */
	private Handler              mHandler;
	private CheckBox             todayCondCheckBox, todayTempCheckBox, todayWindCheckBox,
											 tomorrowCondCheckBox, tomorrowTempCheckBox, tomorrowWindCheckBox;

	private AppState weatherRepository;

	/**
	 * Weather values received for sharing: indices 0-5 describe today, 6-11 tomorrow.
	 * Indices 1 and 7 hold the weather icon resource id as a string.
	 */
	private final String[]       mWeatherValues = new String[12];

	/**
	 * LocalBroadcastManager delivers to this receiver on the main thread, so its writes to
	 * mWeatherValues do not race with the preview code that reads them.
	 */
	private final BroadcastReceiver mWeatherReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent != null && "shareable_weather".equals(intent.getAction())) {
				final Bundle extras = intent.getExtras();
				if (extras != null) {
					Logger.d(TAG, "Received weather data!");
					final LFWeather currentWeather = extras.getParcelable("pl.bralavia.funnyweather.lfweather.LFWeather");
					if (currentWeather != null) {
						// Fills only the today slots; if the bundle has no LFWeather, the old
						// today values stay.
						mWeatherValues[0] = currentWeather.getCondition();
						mWeatherValues[1] = String.valueOf(currentWeather.getIconRes());
						mWeatherValues[2] = currentWeather.getTemperature();
						mWeatherValues[3] = currentWeather.getTemperatureDetails();
						mWeatherValues[4] = currentWeather.getWind();
						mWeatherValues[5] = currentWeather.getWindDetails();
					}

					// The daily forecast array is read only for its first entry, which feeds the
					// tomorrow slots 6-11.
					final Parcelable[] array = extras.getParcelableArray("pl.bralavia.funnyweather.lfweather.LFWeatherDaily");
					// This early return also skips refreshPreview, so today values stored just
					// above stay off the preview until a later refresh or toggle.
					if (array == null || array.length == 0) {
						return;
					}

					// Copies the Parcelable array into a typed LFWeatherDaily array so that
					// element 0 can be used as a forecast object.
					final LFWeatherDaily dayForecast = Arrays.copyOf(array, array.length, LFWeatherDaily[].class)[0];
					mWeatherValues[6]  = dayForecast.getCondition();
					mWeatherValues[7]  = String.valueOf(dayForecast.getIconRes());
					mWeatherValues[8]  = dayForecast.getTemperature();
					mWeatherValues[9]  = dayForecast.getTemperatureDetails();
					mWeatherValues[10] = dayForecast.getWind();
					mWeatherValues[11] = dayForecast.getWindDetails();
				}
				// Reached when extras are null too, which re-renders the preview from the values
				// already held.
				refreshPreview();
			}
		}
	};
	/**
	 * Only onTextChanged has work to do; the other two callbacks are required by the interface and
	 * left empty.
	 */
	private final TextWatcher   textWatcher     = new TextWatcher() {
		@Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

		}

		@Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			// Rebuilds the whole bitmap on every keystroke, so the preview always shows the
			// current caption.
			imageBuilder.setCustomText(s.toString());
			previewImage.setImageBitmap(imageBuilder.buildBitmap(false));
		}

		@Override public void afterTextChanged(final Editable s) {

		}
	};

 @Override
	public void onCreate(final Bundle savedInstanceState) {

		weatherRepository = AppState.getInstance(this);

		Logger.d(TAG, "onCreate()");

		ActivityUtils.prepare(this);

		// Default background
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Dynamic background defaults to on, so a fresh install takes the dynamic colour branch
		// further down.
		final boolean dynamicBg = preferences.getBoolean("dynamic_background", true);
		final boolean darkBg    = preferences.getBoolean("dark_background", false);
		// Called before super.onCreate and setContentView; a dark theme is chosen whenever either
		// dynamic or dark background is on.
		BackgroundUtils.applyTheme(this, dynamicBg || darkBg);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_weather);

		if (CompatUtils.supportsTranslucentStatus()) {
			final Window    window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
											WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// getIdentifier returns 0 when the platform has no such dimension, and the status bar
			// view is then not added.
			final int statusHeight = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (statusHeight > 0) {
				final int        statusBarHeight = getResources().getDimensionPixelSize(statusHeight);
				final View statusBarView = new View(this);
				final ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
				statusBarView.setLayoutParams(params);
				// The height is set after the layout params are attached because the params were
				// built with WRAP_CONTENT; this fixes the view to the status bar's pixel height.
				statusBarView.getLayoutParams().height = statusBarHeight;
				((ViewGroup) window.getDecorView())
					.addView(statusBarView);

				// Colouring this view gives the translucent status bar a solid primary-coloured
				// strip behind it.
				statusBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.primary));

				final View rootV = findViewById(R.id.share_root_sv);
				final int padding = rootV.getPaddingTop();
				final int paddingBottom = rootV.getPaddingBottom();
				// Converts the current top padding to dp, adds 37 dp and converts back; 128 px
				// more is added below. With a conversion factor of 2, a 16 px padding becomes 8
				// dp, then 45 dp, then 90 px, giving a top padding of 218 px.
				final        int navHeight  = BackgroundUtils.dpToPx(BackgroundUtils.pxToDp(padding, rootV.getContext()) + 37, rootV.getContext());
				rootV.setPadding(rootV.getPaddingLeft(),
												 navHeight + 128,
												 rootV.getPaddingRight(),
												 paddingBottom);
				rootV.invalidate();
			}
		}

		if (getActionBarCompat() != null) {
			getActionBarCompat().setTitle(getString(R.string.app_name));
		}
		// Must exist before any share starts, because shareWeatherImage and saveImage post to it
		// from a worker thread.
		mHandler = new Handler();

		final int bgColourDark  = ContextCompat.getColor(this, R.color.lmaterial_grey_900);
		final int bgColourLight = ContextCompat.getColor(this, R.color.lmaterial_grey_100);
		previewImage       = (ImageView) findViewById(R.id.sharing_screen_preview_imageview);
		final EditText customShareMessage = (EditText) findViewById(R.id.sharing_screen_custom_share_edittext);

		todayCondCheckBox     = (CheckBox) findViewById(R.id.sharing_screen_checkbox_today_cond);
		todayTempCheckBox     = (CheckBox) findViewById(R.id.sharing_screen_checkbox_today_temp);
		todayWindCheckBox     = (CheckBox) findViewById(R.id.sharing_screen_checkbox_today_wind);
		tomorrowCondCheckBox  = (CheckBox) findViewById(R.id.sharing_screen_checkbox_tomorrow_cond);
		tomorrowTempCheckBox  = (CheckBox) findViewById(R.id.sharing_screen_checkbox_tomorrow_temp);
		tomorrowWindCheckBox  = (CheckBox) findViewById(R.id.sharing_screen_checkbox_tomorrow_wind);
		final Button shareButton        = (Button) findViewById(R.id.sharing_screen_button_share);

		imageBuilder = new ShareImageBuilder();

		// Dynamic takes precedence over dark. Both get light text, and only the plain light
		// background gets dark text.
		if (dynamicBg) {
			imageBuilder.setBackgroundColor(BackgroundUtils.getDynamicColor());
			imageBuilder.setTextColor(bgColourLight);
		}
		else if (darkBg) {
			imageBuilder.setBackgroundColor(bgColourDark);
			imageBuilder.setTextColor(bgColourLight);
		}
		else { // Light background
			imageBuilder.setBackgroundColor(bgColourLight);
			imageBuilder.setTextColor(bgColourDark);
		}
		// The hint text serves as the caption until the user types; the first edit replaces it
		// through textWatcher.
		imageBuilder.setCustomText(getString(R.string.share_text_hint));
		// Custom share message
		customShareMessage.addTextChangedListener(textWatcher);

		// Share button
		shareButton.setOnClickListener(this::onShareClicked);

		// No broadcast has arrived yet, so this first render shows the fallback strings and the
		// cloudy icon.
		refreshPreview();
	}

 /**
  * Runs off the main thread so that encoding and writing the JPEG does not block the UI.
  */
 void onShareClicked(final View view) {
		new Thread(this::shareWeatherImage).start();
	}

	void shareWeatherImage() {
		final Uri weatherImage = saveImage(imageBuilder);
		// Returns to the main thread, because starting the chooser activity happens in
		// onImageSaved.
		mHandler.post(() -> onImageSaved(weatherImage));
	}

	void onImageSaved(final Uri weatherImage) {
		launchShareIntent(weatherImage);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister call in onStop, so the receiver is never left registered
		// after the screen stops.
		LocalBroadcastManager.getInstance(this).registerReceiver(mWeatherReceiver, sFilter);

		final Intent intent = getIntent();
		WeatherUpdaterService.buildSyncIntent(this, "Weather share", true,
																				  intent != null ? intent.getIntExtra("currentCity", 0) : 0);

		// Logs the screen view from a background thread only after AppState has finished loading,
		// so the state sent is the loaded one.
		new Thread(() -> {
			synchronized (AppState.LOCK) {
				// Blocks this thread, not the main thread, until AppState stops loading. The
				// loop re-checks the flag after each wake-up, so it relies on something notifying
				// AppState.LOCK once loading ends.
				while (weatherRepository.isLoading()) {
					CompatUtils.waitOn(AppState.LOCK);
				}
			}

			Analytics.logScreen(TAG, weatherRepository.getState(), ContextInfo.of(this));
		}).start();
	}

	@Override
	public void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mWeatherReceiver);
		super.onStop();
	}

	private void refreshPreview() {
		if (mWeatherValues.length != 12) return;
		// Today's condition and temperature are always written here, whatever their checkboxes
		// show; the remaining slots go through the toggle handlers below.
		if (mWeatherValues[0] != null) {
			imageBuilder.setTodayCondition(mWeatherValues[0]);
		}
		else {
			imageBuilder.setTodayCondition(getString(R.string.cond_no_data));
		}
		if (!(mWeatherValues[1] == null)) {
			imageBuilder.setTodayIcon(Integer.parseInt(mWeatherValues[1]));
		}
		else {
			imageBuilder.setTodayIcon(R.drawable.weather_cloudy);
		}
		if (!(mWeatherValues[2] == null)) {
			imageBuilder.setTodayTemperature(mWeatherValues[2]);
		}
		else {
			imageBuilder.setTodayTemperature(getString(R.string.temp_no_data));
		}
		if (!(mWeatherValues[3] == null)) {
			imageBuilder.setTodayTemperatureDetails(mWeatherValues[3]);
		}
		else
			imageBuilder.setTodayTemperatureDetails(getString(R.string.n_a));

		// Today's wind and the tomorrow slots follow their checkboxes, as when one is toggled.
		onTodayWindToggled(todayWindCheckBox, todayWindCheckBox.isChecked());
		onTomorrowCondToggled(tomorrowCondCheckBox, tomorrowCondCheckBox.isChecked());
		onTomorrowTempToggled(tomorrowTempCheckBox, tomorrowTempCheckBox.isChecked());
		onTomorrowWindToggled(tomorrowWindCheckBox, tomorrowWindCheckBox.isChecked());

		// Renders once more after all slots are set, so the preview matches the combined state.
		previewImage.setImageBitmap(imageBuilder.buildBitmap(false));


		// setOnCheckedChangeListener replaces any earlier listener, so repeated refreshes leave
		// each checkbox with exactly one handler.
		todayCondCheckBox.setOnCheckedChangeListener(this::onTodayCondToggled);
		todayTempCheckBox.setOnCheckedChangeListener(this::onTodayTempToggled);
		todayWindCheckBox.setOnCheckedChangeListener(this::onTodayWindToggled);
		tomorrowCondCheckBox.setOnCheckedChangeListener(this::onTomorrowCondToggled);
		tomorrowTempCheckBox.setOnCheckedChangeListener(this::onTomorrowTempToggled);
		tomorrowWindCheckBox.setOnCheckedChangeListener(this::onTomorrowWindToggled);
	}

 /**
  * Condition and icon move together. Unchecking clears the text with null and the icon with 0, and
  * checking restores the received value or a fallback.
  */
 void onTodayCondToggled(final CompoundButton toggle, final boolean isChecked) {
		if (isChecked) {
			if (mWeatherValues[0] != null) {
				imageBuilder.setTodayCondition(mWeatherValues[0]);
			}
			else {
				imageBuilder.setTodayCondition(getString(R.string.cond_no_data));
			}
			if (!(mWeatherValues[1] == null)) {
				imageBuilder.setTodayIcon(Integer.parseInt(mWeatherValues[1]));
			}
			else {
				imageBuilder.setTodayIcon(R.drawable.weather_cloudy);
			}
		}
		else {
			imageBuilder.setTodayCondition(null);
			imageBuilder.setTodayIcon(0);
		}

		previewImage.setImageBitmap(imageBuilder.buildBitmap(false));
	}

 /**
  * Temperature and its details move together, following the same pattern as the condition handler.
  */
 void onTodayTempToggled(final CompoundButton toggle, final boolean isChecked) {
		if (isChecked) {
			if (mWeatherValues[2] != null) {
				imageBuilder.setTodayTemperature(mWeatherValues[2]);
			}
			else {
				imageBuilder.setTodayTemperature(getString(R.string.temp_no_data));
			}
			if (!(mWeatherValues[3] == null)) {
				imageBuilder.setTodayTemperatureDetails(mWeatherValues[3]);
			}
			else {
				imageBuilder.setTodayTemperatureDetails(getString(R.string.n_a));
			}
		}
		else {
			imageBuilder.setTodayTemperature(null);
			imageBuilder.setTodayTemperatureDetails(null);
		}

		previewImage.setImageBitmap(imageBuilder.buildBitmap(false));
	}

 /**
  * Also called directly by refreshPreview with the checkbox's current state.
  */
 void onTodayWindToggled(final CompoundButton toggle, final boolean isChecked) {
		if (isChecked) {
			if (mWeatherValues[4] != null) {
				imageBuilder.setTodayWind(mWeatherValues[4]);
			}
			else {
				imageBuilder.setTodayWind(getString(R.string.wind_no_data));
			}
			if (!(mWeatherValues[5] == null)) {
				imageBuilder.setTodayWindDetails(mWeatherValues[5]);
			}
			else {
				imageBuilder.setTodayWindDetails(getString(R.string.n_a));
			}
		}
		else {
			imageBuilder.setTodayWind(null);
			imageBuilder.setTodayWindDetails(null);
		}

		previewImage.setImageBitmap(imageBuilder.buildBitmap(false));
	}

 /**
  * Tomorrow's missing condition uses cond_2_no_data, a different fallback string from today's.
  */
 void onTomorrowCondToggled(final CompoundButton toggle, final boolean isChecked) {


		if (isChecked) {
			if (mWeatherValues[6] != null) {
				imageBuilder.setTomorrowCondition(mWeatherValues[6]);
			}
			else {
				imageBuilder.setTomorrowCondition(getString(R.string.cond_2_no_data));
			}
			if (!(mWeatherValues[7] == null)) {
				imageBuilder.setTomorrowIcon(Integer.parseInt(mWeatherValues[7]));
			}
			else {
				imageBuilder.setTomorrowIcon(R.drawable.weather_cloudy);
			}
		}
		else {
			imageBuilder.setTomorrowCondition(null);
			imageBuilder.setTomorrowIcon(0);
		}

		previewImage.setImageBitmap(imageBuilder.buildBitmap(false));
	}

 /**
  * Reads tomorrow's temperature from slots 8 and 9, with the same fallbacks as today.
  */
 void onTomorrowTempToggled(final CompoundButton toggle, final boolean isChecked) {
		if (isChecked) {
			if (mWeatherValues[8] != null) {
				imageBuilder.setTomorrowTemperature(mWeatherValues[8]);
			}
			else {
				imageBuilder.setTomorrowTemperature(getString(R.string.temp_no_data));
			}
			if (!(mWeatherValues[9] == null)) {
				imageBuilder.setTomorrowTemperatureDetails(mWeatherValues[9]);
			}
			else {
				imageBuilder.setTomorrowTemperatureDetails(getString(R.string.n_a));
			}
		}
		else {
			imageBuilder.setTomorrowTemperature(null);
			imageBuilder.setTomorrowTemperatureDetails(null);
		}

		previewImage.setImageBitmap(imageBuilder.buildBitmap(false));
	}

 /**
  * Reads tomorrow's wind from slots 10 and 11; unchecking clears both from the image.
  */
 void onTomorrowWindToggled(final CompoundButton toggle, final boolean isChecked) {
		if (isChecked) {
			if (mWeatherValues[10] != null) {
				imageBuilder.setTomorrowWind(mWeatherValues[10]);
			}
			else {
				imageBuilder.setTomorrowWind(getString(R.string.wind_no_data));
			}
			if (!(mWeatherValues[11] == null)) {
				imageBuilder.setTomorrowWindDetails(mWeatherValues[11]);
			}
			else {
				imageBuilder.setTomorrowWindDetails(getString(R.string.n_a));
			}
		}
		else {
			imageBuilder.setTomorrowWind(null);
			imageBuilder.setTomorrowWindDetails(null);
		}

		previewImage.setImageBitmap(imageBuilder.buildBitmap(false));
	}

	private Uri saveImage(final ShareImageBuilder imageBuilder) {

		// The timestamp makes each saved file name distinct, in the form weather-<timestamp>.jpg
		// inside the app's internal files directory.
		final String           currTime = DateFormats.formatTimestamp(System.currentTimeMillis());

		final String dirPath = getFilesDir().getAbsolutePath();
		final String filePath = dirPath + "/" + "weather" + "-" + currTime + ".jpg";
		final Bitmap bm       = imageBuilder.buildBitmap(false);
		final File   imageFile;
		imageFile = new File(filePath);
		FileOutputStream fout;
		Uri          photoURI = null;
		try {
			final File nDir = new File(dirPath);
			if (nDir.isDirectory()) {
				// Remove previously shared images
				final List<File> cacheFiles = Arrays.asList(nDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".jpg")));
				for (final File oldFiles : cacheFiles) {
					oldFiles.delete();
				}
			}

			fout = new FileOutputStream(imageFile);
			// Encodes as JPEG at quality 97 of 100, matching the image/jpeg type declared in the
			// share intent.
			bm.compress(Bitmap.CompressFormat.JPEG, 97, fout);
			fout.flush();
			fout.close();
			// If any step before this throws, photoURI stays null.
			photoURI = FileProvider.getUriForFile(getApplicationContext(), PROVIDER_AUTHORITY, imageFile);
		} catch (final IOException | IllegalArgumentException | NullPointerException e) {
			Logger.e(TAG, "Sharing weather failed!", e);
			// Posted through mHandler because this method runs on the worker thread started by
			// onShareClicked.
			mHandler.post(this::showShareFailedToast);
		}

		return photoURI;
	}

 void showShareFailedToast() {
		Toast.makeText(this, getString(R.string.sharing_weather_failed), Toast.LENGTH_SHORT).show();
	}

	private void launchShareIntent(final Uri imageToBeShared) {

		// The share is logged before the chooser opens, whether or not the user goes on to pick a
		// target.
		Analytics.logWeatherShared(weatherRepository.getState(), ContextInfo.of(this));

		final Intent shareIntent = new Intent();
		final String shareText   = this.getString(R.string.invitation_message)
				+ "\nhttps://apps.example/details?id=com.example.weather&referrer=utm_source%3Dweather_app%26utm_medium%3Dshare_weather";
		shareIntent.setAction(Intent.ACTION_SEND);
		// The image goes in EXTRA_STREAM and the invitation message with its link goes in
		// EXTRA_TEXT, so targets can take either or both.
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageToBeShared);
		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		// A chooser is shown each time rather than a default handler, with the share string as its
		// title.
		startActivity(Intent.createChooser(shareIntent, ShareWeatherActivity.this.getResources().getText(R.string.share)));
	}

 @Override
	protected void onDestroy() {
		// Drops the builder so the activity no longer holds it once destroyed.
		imageBuilder = null;
		Logger.d(TAG, "onDestroy()");
		super.onDestroy();
	}

}
