/*
 * Hands a sync request to a one-off GCM task. schedule copies an intent's extras into the task,
 * and onRunTask, when the task runs, checks connectivity and forwards those extras to
 * WeatherUpdaterService with the SYNC action. The tag "NetworkTaskService" links the two sides,
 * since onRunTask only acts on tasks carrying it. Results 0, 1 and 2 tell the scheduler success,
 * reschedule or failure.
 */
package pl.bralavia.funnyweather.b;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.TaskParams;

import pl.bralavia.funnyweather.AppState;
import pl.bralavia.funnyweather.Logger;

public class NetworkTaskService extends GcmTaskService {

    public static void schedule(Intent i, Context context) {
        final Bundle src = i.getExtras();
        final Bundle dst = new Bundle();

        // Only Integer, Long, Double, String and Boolean values are copied. Other types are logged
        // and dropped, and null values are dropped silently. The intent must carry extras, because
        // src is iterated directly.
        for (final String key : src.keySet()) {
            final Object value = src.get(key);

            if (value instanceof Integer) {
                dst.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                dst.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                dst.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                dst.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                dst.putBoolean(key, (Boolean) value);
            } else if (value != null) {
                Logger.warn("NetworkTaskService", "Intent " + i + " contains unsupported " +
                        "data (" + value.getClass().getSimpleName() + ") at key: " + key + "with value: " + value);
            }
        }

        final long toleranceSeconds;
        // Notification intents get a wider window of 1200 + 3000 = 4200 seconds, compared with
        // 1200 seconds otherwise; both windows start at 0.
        if ("Notification".equals(i.getAction())) {
            toleranceSeconds = 1200L + 3000L;
        } else {
            toleranceSeconds = 1200L;
        }
        final OneoffTask task = new OneoffTask.Builder()
                .setService(NetworkTaskService.class)
                .a(true)
                .setTag("NetworkTaskService")
                .setExecutionWindow(0L, toleranceSeconds)
                .setRequiredNetwork(0).setExtras(dst).build();
        GcmNetworkManager.getInstance(context).schedule(task);

        Logger.info("NetworkTaskService", "Scheduled task: " + dst.toString());
    }

    @Override
    public final int onRunTask(TaskParams taskParams) {

        // AppState is initialized before any branch runs, even for tasks that end in failure.
        AppState.getInstance(this).ensureInitialized();

        final int result;

        final Bundle bundle = taskParams.getExtras();
        final String tag = taskParams.getTag();

        // Tasks without extras, or with a different tag, fail with result 2 and are not forwarded.
        if (bundle != null && "NetworkTaskService".equals(tag)) {

            final ConnectivityManager cm =
                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Only a known, disconnected network triggers a reschedule; when there is no active
            // network info at all, the sync is still started.
            if (activeNetwork != null && !activeNetwork.isConnected()) {
                Logger.warn("NetworkTaskService", "onRunTask(): not connected, reschedule");
                result = 1; // reschedule
            } else {
                final Intent intent = new Intent(this, WeatherUpdaterService.class);
                intent.setAction("pl.bralavia.funnyweather.action.SYNC");
                intent.putExtras(bundle);
                Logger.info("NetworkTaskService", "onRunTask(): syncing with Intent: " + intent);
                startService(intent);
                result = 0; // success
            }
        } else {
            result = 2; // failure
        }

        return result;
    }
}
