/*
 * Home-screen widget provider that ties a periodic sync alarm to whether any widget instance
 * exists. Every callback first calls AppState.getInstance, so shared state exists before any other
 * work. onEnabled schedules a repeating alarm that delivers a WeatherUpdaterService sync intent
 * and stores widget_enabled as true. onDisabled cancels that same alarm, stores false, and starts
 * WidgetUpdaterService with its WIDGET_ACTION.
 */
package pl.bralavia.funnyweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class FunnyWeatherWidget extends AppWidgetProvider {

    private PendingIntent pendingIntent;

    private AlarmManager alarmManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        AppState.getInstance(context);

        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        AppState.getInstance(context);

        WeatherUpdaterService.buildSyncIntent(context, "FunnyWeatherWidget onUpdate()", true, 0);
    }

    @Override
    public void onEnabled(Context context) {
        AppState.getInstance(context);

        WeatherUpdaterService.buildSyncIntent(context, "FunnyWeatherWidget onUpdate()", true, 0);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        Intent localSyncIntent = WeatherUpdaterService.buildSyncIntent(context, "LAlarmManager", false, 0);

        // Request code 0 and an unchanged sync intent let onDisabled later build an equal
        // PendingIntent, which is what cancel matches against.
        pendingIntent = PendingIntent.getService(context, 0, localSyncIntent, 0);
        // ELAPSED_REALTIME does not wake a sleeping device; the first firing is due immediately,
        // then every 420000 ms.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // repeat roughly every 7 minutes
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),
                420000,
                pendingIntent);

        sp.edit().putBoolean("widget_enabled", true).apply();
    }

    @Override
    public void onDisabled(Context context) {
        AppState.getInstance(context);

        // The fields set in onEnabled are not reused here, since a later broadcast may reach a new
        // provider instance whose fields are still null; an equal intent built from the same
        // arguments is enough to cancel the scheduled alarm.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        pendingIntent = PendingIntent.getService(context, 0,
                WeatherUpdaterService.buildSyncIntent(context, "LAlarmManager", false, 0), 0);
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("widget_enabled", false).apply();

        requestWidgetUpdate(context);
    }

    private void requestWidgetUpdate(Context ctx) {
        Intent i = new Intent(ctx, WidgetUpdaterService.class);
        i.setAction("pl.bralavia.funnyweather.action.WIDGET_ACTION");
        ctx.startService(i);
    }

}
