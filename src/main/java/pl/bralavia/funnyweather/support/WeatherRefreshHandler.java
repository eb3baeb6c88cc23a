/*
 * Receives weather sync results for MainActivity and applies finished ones to its screen and
 * weather model. Unfinished results only run callback. A finished result runs callback, closes a
 * waiting dialog, posts any error, then copies current and hourly weather into the activity and
 * stamps the time. mainSyncRequested and bkgSyncDone persist across calls: a background source
 * sets the first, and a MAIN result clears the second.
 */
package pl.bralavia.funnyweather.support;

import android.os.SystemClock;

import java.util.Collection;

import kotlin.jvm.functions.Function0;

import weather.codec.WeatherRawUtils;
import app.dialog.WaitDialog;
import app.log.Logger2;
import app.sync.SyncReceiver;
import app.sync.WeatherListener;

import pl.bralavia.funnyweather.LocationInfo;
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent;
import pl.bralavia.funnyweather.lfweather.LFWeatherBundle;
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult;
import pl.bralavia.funnyweather.update.SyncError;

public final class WeatherRefreshHandler implements WeatherListener {

    private static final String TAG = "MainActivity";

    public final MainActivity activity;
    public Function0 callback;

    public boolean mainSyncRequested, bkgSyncDone;

    public WeatherRefreshHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compareTo(WeatherListener other) {
        return WeatherRawUtils.INSTANCE.compareNullable(this, other);
    }

    @Override
    public void onWeatherUpdate(UpdateResult result) {

        if (Logger2.isDebugBuild())
            Logger2.debug(TAG, "onWeatherRefresh() called with: result= [" + result + "]");

        LocationInfo lo = result.source;

        if (lo.isBackground) {
            mainSyncRequested = true;
        }

        // In-progress results return here after the callback, so the screen is only touched once a
        // sync finishes.
        if (!result.isFinished()) {
            if (mainSyncRequested) {
                if (lo == LocationInfo.MAIN)
                    Logger2.info(TAG, "onWeatherRefresh: starting main sync", null);
            }
            if (callback != null) callback.invoke();
            return;
        }

        // While bkgSyncDone is set, finished background results return here before callback runs.
        if (bkgSyncDone && lo.isBackground) {
            Logger2.info(TAG, "onWeatherRefresh: bkg sync done, waiting for main", null);
            return;
        }

        if (callback != null) {
            callback.invoke();
        }

        if (lo == LocationInfo.MAIN) {
            bkgSyncDone = false;
        }

        boolean hasFreshWeather = activity.isWeatherFresh();
        if (Logger2.isDebugBuild()) Logger2.debug(TAG, "onWeatherRefresh (pre-result): hasFreshWeather=" + hasFreshWeather);

        // Fresh data is already shown unless this refresh was forced
        if (hasFreshWeather && !lo.isUserInitiated) return;

        // Only a WaitDialog at the head of the queue is dismissed; any other dialog there stays
        // open.
        Object wq = activity.dialogQueue.primary;

        WaitDialog d = wq instanceof WaitDialog ? (WaitDialog) wq : null;

        if (d != null) {
            d.dismiss();
        }


        // The wait dialog is already closed, so a result dropped here leaves no spinner behind.
        // Results are dropped after a crash or when they are for a location other than the current
        // one.
        if (Logger2.INSTANCE.getCrashed() || activity.getCurrentLocation() != result.location) {
            return;
        }

        LFWeatherBundle w = result.weather;
        SyncError error = result.error;

        if (error != null) {
            Logger2.warn(TAG, "onWeatherRefresh: got error: " + error, null);
            // The error goes to ActionRunnable action 7 on the main handler, and processing
            // continues, so weather carried in the same result is still applied.
            activity.getMainHandler().post(new ActionRunnable(7, activity, error));
        }

        if (w == null) {
            Logger2.info(TAG, "onWeatherRefresh: no result", null);
            return;
        }

        ImmutableLFWeatherCurrent current = w.getCurrent();
        if (current != null) {
            activity.getWeather().setCurrentWeather(current);
        }

        Collection hourly = (Collection) w.getHourly();

        // The hourly list is replaced in place and only when the new one is non-empty, so an empty
        // result keeps the previous hours.
        if (hourly != null && !hourly.isEmpty()) {
            activity.getWeather().getHourlies().clear();
            activity.getWeather().getHourlies().addAll(hourly);

            if (activity.getHourlyPending())
                activity.maybeShowHourlyDiscovery();
        }

        boolean weatherRefreshed = activity.hasWeatherData();
        if (weatherRefreshed) {
            // elapsedRealtime counts from boot and ignores wall-clock changes, so the stamp is not
            // affected by the user changing the time.
            activity.getWeather().setTimestamp(SystemClock.elapsedRealtime());

            Logger2.info(TAG, "onWeatherRefresh: weather refreshed", null);
        }

        // registered records whether weather data exists after this update. reportFullyDrawn runs
        // for every finished result that gets this far.
        SyncReceiver.registered = weatherRefreshed;
        activity.reportFullyDrawn();
    }
}
