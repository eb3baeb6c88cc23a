/*
 * Shows the current weather text, temperature and condition icon on the watch. onCreate picks a
 * theme from preferences before the window is created, binds the views, restores text saved in the
 * bundle and asks WearableSyncService to sync. It also loads the cached packet on a background
 * thread and posts the result to the main thread. A spinner stays up until updateViews gets some
 * text or a delay started in onResume runs out; then the root layout is shown.
 */
package pl.bralavia.funnyweather.wear;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.wearable.view.ProgressSpinner;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import android.support.v4.content.LocalBroadcastManager;
import errors.InvalidDataException;
import pl.bralavia.common.LFWeatherPortable;
import pl.bralavia.funnyweather.release.R;
import transfer.WeatherPacket;

public class MainActivity extends Activity {
    private TextView conditionText;
    int iconCode;
    ImageView iconView;
    private SharedPreferences prefs;
    private final IntentFilter reloadFilter = new IntentFilter("pl.exampledev.funnyweather.ACTION.RELOADVIEWS");
    private ProgressSpinner spinner;
    Handler handler;
    private RelativeLayout rootLayout;
    /**
     * True once updateViews has shown real text; only then does onSaveInstanceState store the
     * displayed values.
     */
    private boolean hasData = false;

    private boolean dynamicBkg;
    private boolean darkBkg;

    private ColorDrawable bkgDrawable;
    private TextView funnyTempText;
    SwipeRefreshLayout swipeRefresh;
    private TextView tempText;
    LFWeatherPortable weatherData;
    /**
     * Cleared by updateViews as soon as any text value arrives. While it is set, the delayed
     * runnable from onResume forces the content to show.
     */
    boolean waitingForData = true;

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new RefreshListener(this);

    final View.OnClickListener clickListener = new IconClickListener(this);
    private final BroadcastReceiver reloadReceiver = new ReloadViewsReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView to apply to the
        // window and the inflated views.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        dynamicBkg = prefs.getBoolean("dynBkg", true);
        darkBkg = prefs.getBoolean("darkBkg", false);

        int colorStart = BackgroundColors.getCurrentColor();

        // After recreation the background keeps the color it had instead of taking the current
        // one.
        if (savedInstanceState != null) {
            colorStart = savedInstanceState.getInt("background_color", colorStart);
        }

        if (dynamicBkg) {
            applyBackground(colorStart, false);
        } else if (darkBkg) {
            applyLightTheme();
        } else {
            applyDarkTextTheme();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handler = new Handler();
        rootLayout = (RelativeLayout) findViewById(R.id.l_relative_root);
        spinner = (ProgressSpinner) findViewById(R.id.spinner);
        conditionText = (TextView) findViewById(R.id.tv_cond_funny);
        iconView = (ImageView) findViewById(R.id.iv_cond);
        tempText = (TextView) findViewById(R.id.tv_temp_value);
        funnyTempText = (TextView) findViewById(R.id.tv_temp_funny);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        findViewById(R.id.relative_root_of_all_roots).setOnApplyWindowInsetsListener((view, insets) -> {
            // On round screens the icon gets a click handler
            if (insets.isRound()) {
                iconView.setOnClickListener(clickListener);
            }
            // The insets still go through the view's default handling and are returned unchanged.
            view.onApplyWindowInsets(insets);
            return insets;
        });
        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, reloadFilter);
        // This runs after setContentView so the text views exist. "useBundle" is only written once
        // data has been shown.
        if (savedInstanceState != null && savedInstanceState.getBoolean("useBundle")) {
            updateViews(savedInstanceState.getString("condFunny"), savedInstanceState.getInt("idCond"), savedInstanceState.getString("tempVal"), savedInstanceState.getString("tempFunny"));
        }

        int tintColor;

        swipeRefresh.setOnRefreshListener(refreshListener);
        // A non-forced sync lets the service decide from the last host sync time whether to ask
        // the phone.
        startSync(false);
        fetchWeather();

        // The plain theme with dark text gets a black icon; dynamic or dark backgrounds get a
        // light grey one.
        if (!dynamicBkg && !darkBkg) {
            tintColor = getColor(R.color.black);
            iconView.setColorFilter(tintColor);
        } else {
            tintColor = getColor(R.color.lmaterial_grey_100);
            iconView.setColorFilter(tintColor);
        }

    }

    final void startSync(boolean forceSync) {
        Intent intent = new Intent(this, WearableSyncService.class);
        intent.setAction("pl.exampledev.funnyweather.ACTION_SYNC");
        intent.putExtra("EXTRA_FORCE_SYNC", forceSync);
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are read again because WeatherDataReceiver rewrites dynBkg and darkBkg with
        // each packet. With a dynamic background the color now fades from the one shown.
        dynamicBkg = prefs.getBoolean("dynBkg", true);
        darkBkg = prefs.getBoolean("darkBkg", false);

        dynamicBkg = prefs.getBoolean("dynBkg", true);
        darkBkg = prefs.getBoolean("darkBkg", false);

        if (dynamicBkg) {
            applyBackground(BackgroundColors.getCurrentColor(), true);
        } else if (darkBkg) {
            applyLightTheme();
        } else {
            applyDarkTextTheme();
        }

        // Stop waiting for data after a delay and show what is there
        handler.postDelayed(() -> {
            // Posted on every resume. Once updateViews has cleared the flag, it does nothing.
            if (waitingForData) {
                showContent();
            }
        }, 7777L);
        // Reported on every resume, marked as the home screen and with no id.
        WearableSyncService.sendAnalytics(this, true, null, "WearMainActivity");
    }

    /**
     * Reads the cache file on a new thread under cacheLock, which WeatherDataReceiver also holds
     * while writing the file. A missing file or a failed read posts nothing, leaving the spinner
     * to the timeout. Otherwise the values reach the views on the main thread through handler.
     */
    private void fetchWeather() {
        new Thread(() -> {
            File file = new File(LWearApplication.cachePath);
            if (file.exists()) {
                try {
                    synchronized (LWearApplication.cacheLock) {
                        weatherData = WeatherPacket.fromFile(file).getWeatherData();
                    }
                } catch (IOException | InvalidDataException e) {
                    LWearApplication.logToSyncService(this, "WearMainActivity", "Cannot desrialize lfw cache", e);
                }
            }
            if (weatherData != null) {
                Log.v("WearMainActivity", "Using cached weather data!");
                handler.post(() -> {
                    String condFunny = weatherData.getCondFunny();
                    int wearableIconCode = weatherData.getWearableIconCode();
                    String tempFormatted = weatherData.getTempFormatted();
                    String tempFunny = weatherData.getTempFunny();
                    // Kept so that onSaveInstanceState can save the icon code along with the text.
                    iconCode = wearableIconCode;
                    updateViews(condFunny, wearableIconCode, tempFormatted, tempFunny);
                });
            }
        }).start();
    }

    private void applyLightTheme() {
        setTheme(R.style.AppTheme);
    }

    private void applyDarkTextTheme() {
        setTheme(R.style.AppTheme_DarkText);
    }

    /**
     * The drawable is created once, with the first color, so the first call changes nothing. Later
     * calls with a new color either animate the existing drawable over 3000 ms when fade is set,
     * as onResume does, or set the color at once.
     */
    private void applyBackground(int color, boolean fade) {
        setTheme(R.style.AppTheme);

        if (bkgDrawable == null) {
            bkgDrawable = new ColorDrawable(color);
        }

        getWindow().setBackgroundDrawable(bkgDrawable);

        if (bkgDrawable.getColor() != color) {
            if (fade) {
                ObjectAnimator.ofObject(bkgDrawable, "color", BackgroundColors.colorEvaluator, new Object[]{Integer.valueOf(color)}).setDuration(3000).start();
            } else {
                bkgDrawable.setColor(color);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (bkgDrawable != null) {
            outState.putInt("background_color", bkgDrawable.getColor());
        }

        if (hasData) {
            outState.putBoolean("useBundle", true);
            if (conditionText != null) {
                outState.putString("condFunny", conditionText.getText().toString());
            }

            outState.putInt("idCond", iconCode);

            if (tempText != null) {
                outState.putString("tempVal", tempText.getText().toString());
            }

            if (funnyTempText != null) {
                outState.putString("tempFunny", funnyTempText.getText().toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        // startWorker disconnects the shared API client on a background thread.
        LWearApplication.startWorker();
        super.onDestroy();
    }

    /**
     * Null arguments leave their view untouched, and each non-null text clears waitingForData.
     * Icon codes 1 to 11 pick a drawable; any other value, for example 0, shows the cloudy icon.
     */
    final void updateViews(String condFunny, int idCond, String tempVal, String tempFunny) {
        if (condFunny != null) {
            conditionText.setText(condFunny);
            waitingForData = false;
        }

        if (tempVal != null) {
            tempText.setText(tempVal);
            waitingForData = false;
        }

        if (tempFunny != null) {
            funnyTempText.setText(tempFunny);
            waitingForData = false;
        }

        switch (idCond) {
            case 1:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_cloudy));
                break;
            case 2:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_partlycloudy));
                break;
            case 3:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_partlycloudy_night));
                break;
            case 4:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_fog));
                break;
            case 5:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_rainy));
                break;
            case 6:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_windy_variant));
                break;
            case 7:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_sunny));
                break;
            case 8:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_night));
                break;
            case 9:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_snowy));
                break;
            case 10:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_lightning));
                break;
            case 11:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_pouring));
                break;
            default:
                iconView.setImageDrawable(getDrawable(R.drawable.weather_cloudy));
                break;
        }

        // Once any text has arrived, the activity is marked as having data and the content is
        // revealed.
        if (!waitingForData) {
            hasData = true;
            showContent();
        }
    }

    final void showContent() {
        spinner.hide();
        // 0 is View.VISIBLE.
        rootLayout.setVisibility(0);
    }
}
