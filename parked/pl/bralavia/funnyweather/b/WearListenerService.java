/*
 * Receives messages from a paired wearable and handles each one on a new worker thread, so the
 * listener callback returns at once. The message path chooses the action. A sync request starts a
 * weather sync, and analytics hits are passed to the tracker. Log entries and crash throwables are
 * deserialized and written to the app log, with the throwable wrapped. Unknown paths are ignored,
 * and payloads that fail to deserialize are logged instead of rethrown.
 */
package pl.bralavia.funnyweather.b;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import lombok.SneakyThrows;
import pl.bralavia.common.LogEntry;
import pl.bralavia.funnyweather.AnalyticsReporter;
import pl.bralavia.funnyweather.AppState;
import pl.bralavia.funnyweather.Logger;
import pl.bralavia.funnyweather.analytics.AnalyticsClient;
import pl.bralavia.funnyweather.wear.WearAnalyticsHit;
import pl.bralavia.funnyweather.wear.WearLogEntry;
import pl.bralavia.lserial.MalformedSerializedDataException;

public class WearListenerService extends WearableListenerService {

    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {

        final AppState appState = AppState.getInstance(this);
        final String path = messageEvent.getPath();
        // A message without a path is dropped, and no thread starts.
        if (path != null) {
            new Thread(
                    () -> processMessage(path, appState, messageEvent),
                    "LFW_WearListenerService")
                    .start();
        }
    }

    @SneakyThrows
    private void processMessage(String path, AppState appState, MessageEvent messageEvent) {
        // Paths are compared ignoring case.
        if (path.equalsIgnoreCase("/lfw_sync_weather_wear")) {
            Logger.info("WearListenerService", "Received syncRequest from wearable!");
            // Only the sync is requested here; the message payload is not read.
            WeatherUpdaterService.requestSync(this, "WearListenerService", true, 0);
        } else if (path.equalsIgnoreCase("/lfw_wearable_analytics")) {
            try {
                AnalyticsReporter.hit(appState.getAnalyticsTracker(),
                        WearAnalyticsHit.deserialize(messageEvent.getData()),
                        AnalyticsClient.from(this));
            } catch (MalformedSerializedDataException e) {
                Logger.error("WearListenerService", "Cannot hit wearable analytics", e);
            }
        } else if (path.equalsIgnoreCase("/lfw_wearable_log")) {
            try {
                final WearLogEntry entry = WearLogEntry.deserialize(messageEvent.getData());
                // Every wearable log entry is logged at error level, under its own tag with a
                // WEAR_ prefix.
                Logger.error("WEAR_" + entry.getTag(), entry.getMsg(), wrap(entry.getThr()));
            } catch (MalformedSerializedDataException e) {
                Logger.error("WearListenerService", "Cannot deserialize log entry from wearable", e);
            }
        } else if (path.equalsIgnoreCase("/lfw_wearable_crash")) {
            // crash stays null when reading fails, so nothing is logged under WEAR_CRASH in that
            // case.
            Throwable crash = null;
            // Both streams are closed when the block exits, whether or not the read succeeded.
            try (ByteArrayInputStream bytes = new ByteArrayInputStream(messageEvent.getData());
                 ObjectInputStream in = new LogEntry.EntryInputStream(bytes)) {
                crash = wrap((Throwable) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                Logger.error("WearListenerService", "Cannot deserialize Throwable from wearable", e);
            }
            if (crash != null) {
                Logger.error("WEAR_CRASH", crash.getMessage(), crash);
            }
        }
    }

    // Marks a throwable as coming from the wearable
    private static WearableException wrap(Throwable e) {
        return new WearableException(e);
    }
}
