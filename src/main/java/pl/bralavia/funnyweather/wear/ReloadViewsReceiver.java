/*
 * Binds to one MainActivity and refreshes its views from a reload broadcast: the parcelled
 * portable weather supplies the icon code, which is stored on the activity, and the texts passed
 * to updateViews. A null intent, another action or a missing weather extra leaves the views
 * unchanged.
 */
package pl.bralavia.funnyweather.wear;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import pl.bralavia.common.LFWeatherPortable;

/** Shows the weather that WeatherDataReceiver has just received from the phone. */
final class ReloadViewsReceiver extends BroadcastReceiver {
    private final MainActivity activity;

    ReloadViewsReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"pl.exampledev.funnyweather.ACTION.RELOADVIEWS".equals(intent.getAction())) {
            return;
        }
        LFWeatherPortable w = intent.getParcelableExtra("pl.exampledev.funnyweather.lfwidgetweather");
        if (w == null) {
            return;
        }
        Log.v("WearMainActivity", "Updating views with new weather data.");
        activity.iconCode = w.getWearableIconCode();
        activity.updateViews(w.getCondFunny(), w.getWearableIconCode(), w.getTempFormatted(), w.getTempFunny());
        // Stops a refresh started by a swipe or an icon tap before its 3 s fallback does.
        activity.swipeRefresh.setRefreshing(false);
    }
}
