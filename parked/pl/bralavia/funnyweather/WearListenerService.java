/*
 * Receives messages from a paired wearable and handles each one on a new background thread, chosen
 * by its path. A sync request starts the weather update service. Analytics and log payloads are
 * deserialized and forwarded, and a crash payload is read back as a Throwable and logged. Paths
 * match case-insensitively, and any other path is ignored.
 */
package pl.bralavia.funnyweather;

import android.annotation.SuppressLint;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import info.ContextInfo;
import lombok.SneakyThrows;
import pl.bralavia.common.AnalyticsData;
import pl.bralavia.common.LogEntry;
import pl.bralavia.funnyweather.tools.Analytics;

public class WearListenerService extends WearableListenerService {

    @SuppressLint("NewApi")
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        AppState state = AppState.getInstance(this);
        String path = messageEvent.getPath();

        // A null path starts no thread. AppState is fetched on the calling thread and handed to
        // the worker.
        if (path != null) {
            new Thread(
                    () -> handleMessage(path, state, messageEvent),
                    "WearListenerService"
            ).start();
        }
    }

    /**
     * SneakyThrows lets checked exceptions from LogEntry.deserialize escape undeclared. They end
     * the worker thread, not onMessageReceived.
     */
    @SneakyThrows
    void handleMessage(String path, AppState state, MessageEvent messageEvent) {
        if (path.equalsIgnoreCase("/lfw_sync_weather_wear")) {
            Logger.log("WearListenerService", "Received syncRequest from wearable!");
            // The update service skips in-app broadcasts for the source "WearListenerService".
            // forLocation 0 selects the base location.
            WeatherUpdaterService.buildSyncIntent(this, "WearListenerService", true, 0);
        } else if (path.equalsIgnoreCase("/lfw_wearable_analytics")) {
            try {
                Analytics.hitWearable(state.getAnalyticsContext(), AnalyticsData.deserialize(messageEvent.getData()), ContextInfo.from(this));
            } catch (IOException | ClassNotFoundException e) {
                Logger.log("WearListenerService", "Cannot hit wearable analytics", e);
            }
        } else if (path.equalsIgnoreCase("/lfw_wearable_log")) {
            LogEntry logEntry = LogEntry.deserialize(messageEvent.getData());
            // The WEAR_ prefix keeps wearable entries apart from the phone's own tags.
            Logger.log("WEAR_" + logEntry.getTag(), logEntry.getMsg(), logEntry.getThr());
        } else if (path.equalsIgnoreCase("/lfw_wearable_crash")) {
            Throwable throwable = null;
            // Both streams close on exit. A failed read leaves throwable null, so only the failure
            // itself is logged.
            try (ByteArrayInputStream bais = new ByteArrayInputStream(messageEvent.getData());
                 ObjectInputStream oos = new LogEntry.EntryInputStream(bais)) {
                throwable = (Throwable) oos.readObject();
            } catch (IOException | ClassNotFoundException e) {
                Logger.log("WearListenerService", "Cannot deserialize Throwable from wearable", e);
            }

            if (throwable != null) {
                Logger.log("WEAR_CRASH", throwable.getMessage(), throwable);
            }
        }
    }
}
