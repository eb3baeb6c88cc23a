/*
 * Renders weather data into every placed instance of the home-screen widget and keeps the last
 * rendered data in a file. Each intent first waits until AppState is no longer busy, then
 * dispatches on its action. A set-weather intent renders the parcelled weather and then writes it
 * to the file. A refresh intent reloads that file and re-renders with fewer logs, and the widget
 * action only sends an analytics hit. Rendering builds one RemoteViews in a field from preferences
 * and weather, which pushToWidgets then sends to each widget id; file reads and writes are
 * serialized on fileLock.
 */
package pl.bralavia.funnyweather;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.io.IOException;

import pl.bralavia.common.LFWeatherPortable;
import pl.bralavia.funnyweather.tools.Analytics;
import pl.bralavia.funnyweather.tools.BackgroundUtils;
import pl.bralavia.funnyweather.tools.CompatUtils;
import pl.bralavia.funnyweather.ui.MainActivity;

public class WidgetUpdaterService extends IntentService {

    /**
     * Guards the weather file so a save and a load never overlap; being static, it is shared by
     * every instance of this service.
     */
    public static final Object fileLock = new Object();

    private File weatherFile;

    private RemoteViews remoteViews;

    /**
     * Persists between intents: it is set false for set-weather and true for refresh, and left
     * unchanged by the widget action. It silences only the success and per-widget logs; the
     * no-data warning is always written.
     */
    private boolean suppressLogs;

    public WidgetUpdaterService() {
        super("WidgetUpdaterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppState state = AppState.getInstance(this);

        if (intent != null) {
            // The loop re-checks isBusy after each return from waitQuietly. Progress therefore
            // depends on another thread clearing the busy state and waking waiters on
            // AppState.lock.
            synchronized (AppState.lock) {
                while (state.isBusy()) {
                    CompatUtils.waitQuietly(AppState.lock);
                }
            }

            // Set before dispatch because both saveWeather and loadWeather read this field.
            weatherFile = new File(getFilesDir(), "serializedlfw.bin");

            final String action = intent.getAction();
            if ("pl.bralavia.funnyweather.action.UPDATE_WIDGET_SETWEATHER".equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    suppressLogs = false;

                    LFWeatherPortable w = bundle.getParcelable("pl.bralavia.liblfweather.LFWeatherPortable");
                    // Widgets are updated before the file is written, so the display does not wait
                    // on disk I/O; a failed write is only logged.
                    updateWidgets2(w);
                    saveWeather(w);
                }
            } else if ("pl.bralavia.funnyweather.action.WIDGET_ACTION".equals(action)) {
                Analytics.hitAnalytics(state.getAnalyticsContext());
            } else if ("refresh_widget_settings".equals(action)) {
                suppressLogs = true;
                // When the file is missing or unreadable, loadWeather returns null and
                // updateWidgets2 returns without touching any widget.
                updateWidgets2(loadWeather());
            }
        }
    }

    private void updateWidgets2(LFWeatherPortable weather) {
        // When no weather field could be filled, nothing is pushed and widgets keep their previous
        // views.
        if (weather == null || !applyWeatherToViews(weather)) {
            return;
        }

        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        ComponentName component = new ComponentName(this, FunnyWeatherWidget.class);
        // All instances of this provider receive the same views; an empty id array means nothing
        // is sent.
        int[] ids = manager.getAppWidgetIds(component);

        pushToWidgets(manager, ids, remoteViews);
    }

    private boolean applyWeatherToViews(LFWeatherPortable weather) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(WidgetUpdaterService.this);

        boolean updated        = false;
        boolean mode           = sp.getBoolean("dynamic_background", true);
        boolean dark           = sp.getBoolean("dark_background", false);

        // PendingIntent to launch our activity if the user selects this widget
        Intent defaultIntent = new Intent(this, MainActivity.class);
        defaultIntent.setAction("android.intent.action.MAIN");
        defaultIntent.addCategory("android.intent.category.LAUNCHER");
        defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        defaultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, defaultIntent, 0);

        remoteViews = new RemoteViews(getPackageName(), R.layout.funny_weather_widget);
        final int light = ContextCompat.getColor(this, R.color.lmaterial_grey_200);
        int bg          = ContextCompat.getColor(this, R.color.lmaterial_grey_800);

        // Three schemes apply. Dynamic picks a background and uses light grey foreground. Dark
        // keeps the grey_800 background with light foreground. Otherwise the colours swap, so text
        // and icon get grey_800 and the background becomes grey_200.
        if (mode) {
            bg = BackgroundUtils.pickBackgroundColor();

            remoteViews.setTextColor(R.id.widget_cond_tv, light);
            remoteViews.setTextColor(R.id.widget_last_sync_tv, light);
            remoteViews.setTextColor(R.id.widget_temp_tv, light);
            remoteViews.setTextColor(R.id.widget_temp_tv_funny, light);
            remoteViews.setInt(R.id.widget_iv, "setColorFilter", light);
        } else if (dark) {
            remoteViews.setTextColor(R.id.widget_cond_tv, light);
            remoteViews.setTextColor(R.id.widget_last_sync_tv, light);
            remoteViews.setTextColor(R.id.widget_temp_tv, light);
            remoteViews.setTextColor(R.id.widget_temp_tv_funny, light);
            remoteViews.setInt(R.id.widget_iv, "setColorFilter", light);
        } else {
            remoteViews.setTextColor(R.id.widget_cond_tv, bg);
            remoteViews.setTextColor(R.id.widget_last_sync_tv, bg);
            remoteViews.setTextColor(R.id.widget_temp_tv, bg);
            remoteViews.setTextColor(R.id.widget_temp_tv_funny, bg);
            remoteViews.setInt(R.id.widget_iv, "setColorFilter", bg);
            bg = light;
        }

        String temp;
        // Each text is set only when the weather supplies it, and any single value is enough to
        // mark the views as updated.
        if ((temp = weather.getT()) != null) {
            remoteViews.setTextViewText(R.id.widget_temp_tv, temp);
            updated = true;
        }

        temp = weather.getTempFunny();
        if (temp != null) {
            remoteViews.setTextViewText(R.id.widget_temp_tv_funny, temp);
            updated = true;
        }

        temp = weather.getCondFunny();
        if (temp != null) {
            remoteViews.setTextViewText(R.id.widget_cond_tv, temp);
            updated = true;
        }

        // With the preference off, the timestamp view is hidden. With it on but no sync time in
        // the weather, its visibility stays as the layout declares.
        if (sp.getBoolean("widget_timestamp_enabled", true)) {
            temp = weather.getLastSync();
            if (temp != null) {
                remoteViews.setViewVisibility(R.id.widget_last_sync_tv, View.VISIBLE);
                remoteViews.setTextViewText(R.id.widget_last_sync_tv, temp);
                updated = true;
            }
        } else {
            remoteViews.setViewVisibility(R.id.widget_last_sync_tv, View.GONE);
        }

        int iv = weather.getIntDCond();
        // -1 means the weather carries no icon, so the layout's default image and colour filter
        // remain.
        if (iv != -1) {
            // On older API levels the icon is sent as a Bitmap rather than as a resource id.
            if (CompatUtils.isModernApi()) {
                remoteViews.setImageViewResource(R.id.widget_iv, iv);
            } else {
                Bitmap bitmap = BackgroundUtils.toBitmap(a.f_2.a(getResources(), iv, null));
                remoteViews.setImageViewBitmap(R.id.widget_iv, bitmap);
            }
            updated = true;
        }
        remoteViews.setOnClickPendingIntent(R.id.widget_layout_rl, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_iv, pendingIntent);

        // set opacity and apply
        bg = applyOpacity(bg, sp.getInt("widget_opacity", 100));
        remoteViews.setInt(R.id.widget_layout_rl, "setBackgroundColor", bg);

        if (updated) {
            if (!suppressLogs) {
                Logger.log("WidgetUpdaterService", "RemoteViews updated successfully!");
            }
        } else {
            Logger.warn("WidgetUpdaterService", "RemoteViews not updated as no data arrived!");
        }

        return updated;
    }

    private void saveWeather(LFWeatherPortable weather) {
        // The whole write holds fileLock, so loadWeather cannot read while a save is in progress;
        // an IOException is logged and otherwise ignored.
        try {
            synchronized (fileLock) {
                weather.writeToFile(weatherFile);
            }
        } catch (IOException e) {
            Logger.log("WidgetUpdaterService", "serializeWidgetWeather()", e);
        }
    }

    /**
     * Returns null when the file is absent or cannot be read or deserialized. The existence check
     * and the read share one lock hold, so no save can run between them.
     */
    private LFWeatherPortable loadWeather() {
        LFWeatherPortable weather = null;

        synchronized (fileLock) {
            if (weatherFile.exists()) {
                try {
                    weather = LFWeatherPortable.readFromFile(weatherFile);
                } catch (ClassNotFoundException | IOException e) {
                    Logger.log("WidgetUpdaterService", "deserializeWidgetWeather()", e);
                }
            }
        }

        return weather;
    }

    private void pushToWidgets(AppWidgetManager manager, int[] ids, RemoteViews views) {
        if (views == null) {
            return;
        }

        for (int id : ids) {
            // Each id gets its own try, so a RuntimeException from one update is logged and the
            // remaining widgets are still updated.
            try {
                if (!suppressLogs) {
                    Logger.log("WidgetUpdaterService", "Updating widget #" + String.valueOf(id));
                }

                manager.updateAppWidget(id, views);
            } catch (RuntimeException e) {
                Logger.log("WidgetUpdaterService", "updateWidgets(): Failure -> AppWidgetManager.updateAppWidget() threw exception!", e);
            }
        }
    }

    /**
     * Scales the colour's existing alpha by percent/100 and keeps RGB. For example, an opaque
     * colour (alpha 255) at widget_opacity 50 gives round(127.5) = 128; the default 100 leaves it
     * at 255, and 0 makes the background fully transparent.
     */
    private static int applyOpacity(int rgb, float percent) {
        float alpha = (percent / 100f);
        return Color.argb(Math.round(alpha * Color.alpha(rgb)), Color.red(rgb), Color.green(rgb), Color.blue(rgb));
    }
}
