/*
 * Handles the watch's requests one at a time on the IntentService worker thread, which keeps its
 * blocking Play services calls off the main thread. onHandleIntent dispatches on the action. Sync
 * requests, analytics, log entries and crash reports are each turned into bytes and passed to
 * sendMessageToHost2. sendMessageToHost2 makes sure the shared client is connected, then sends the
 * bytes to every connected node on a path chosen for each kind of message.
 */
package pl.bralavia.funnyweather.wear;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import pl.bralavia.common.AnalyticsData;
import pl.bralavia.common.LogEntry;

public class WearableSyncService extends IntentService {
    /**
     * One-byte body sent with every sync request; only the path tells it apart.
     */
    private static final byte[] payload = new byte[]{(byte) 1};

    public WearableSyncService() {
        super("WearableSyncService");
    }

    public static void sendAnalytics(Context ctx, boolean isHomescreen, String gaId, String tag) {
        AnalyticsData anal = new AnalyticsData(isHomescreen, gaId, tag);
        Intent intent = new Intent(ctx, WearableSyncService.class);
        intent.setAction("pl.exampledev.funnyweather.ACTION_ANALYTICS");
        intent.putExtra("EXTRA_ANALYTICS_DATA", (android.os.Parcelable) anal);
        ctx.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("pl.exampledev.funnyweather.ACTION_SYNC".equals(intent.getAction())) {
            if (intent.getBooleanExtra("EXTRA_FORCE_SYNC", false)) {
                sendMessageToHost2("/lfw_sync_weather_wear", payload);
            } else {
                // Holds the host's last sync time as written by WeatherDataReceiver, or an empty
                // string when none is stored.
                String lastSyncError = PreferenceManager.getDefaultSharedPreferences(this).getString("lastSyncHost", "");
                Date prevSyncDate = null;
                // A value with no '2' character, which includes the empty default, sends a sync at
                // once and leaves prevSyncDate null, so the check below adds nothing. Otherwise
                // the value is parsed with the shared date format. A value that fails to parse
                // also leaves prevSyncDate null and sends nothing.
                if (!lastSyncError.contains("2")) {
                    sendMessageToHost2("/lfw_sync_weather_wear", payload);
                } else {
                    try {
                        prevSyncDate = LWearApplication.dateFormat.parse(lastSyncError);
                    } catch (ParseException parseException) {
                        parseException.printStackTrace();
                    }
                }
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.HOUR, -1);
                Date oneHourAgo = cal.getTime();
                // Syncs again only if the parsed time is more than an hour old: 90 minutes ago
                // passes, 30 minutes ago does not.
                if (prevSyncDate != null && prevSyncDate.before(oneHourAgo)) {
                    sendMessageToHost2("/lfw_sync_weather_wear", payload);
                }
            }
        } else if ("pl.exampledev.funnyweather.ACTION_ANALYTICS".equals(intent.getAction())) {
            sendAnalyticsData((AnalyticsData) intent.getParcelableExtra("EXTRA_ANALYTICS_DATA"));
        } else if ("pl.exampledev.funnyweather.ACTION_LOG".equals(intent.getAction())) {
            sendLog(intent.getStringExtra("LOG_TAG"), intent.getStringExtra("LOG_MSG"), (Throwable) intent.getSerializableExtra("LOG_ERR"));
        } else if ("pl.exampledev.funnyweather.ACTION_REPORT".equals(intent.getAction())) {
            sendCrash2((Throwable) intent.getSerializableExtra("THROWABLE"));
        }
    }

    /**
     * The throwable is sent as Java-serialized bytes. A null throwable or a failed serialization
     * sends nothing.
     */
    private void sendCrash2(Throwable th) {
        byte[] throwableData = null;
        if (th != null) {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                 ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream)) {
                objectOutputStream.writeObject(th);
                throwableData = outputStream.toByteArray();
            } catch (IOException ie) {
                Log.e("WearableSyncService", "sendCrash()", ie);
            }
            if (throwableData != null) {
                sendMessageToHost2("/lfw_wearable_crash", throwableData);
            }
        }
    }

    private void sendAnalyticsData(AnalyticsData analytics) {
        if (analytics == null) {
            // Logging goes through logToSyncService, which queues an ACTION_LOG intent back to
            // this same service.
            LWearApplication.logToSyncService(this, "WearableSyncService", "sendAnal(): WTF? null data!", null);
        } else {
            sendMessageToHost2("/lfw_wearable_analytics", analytics.serialize());
        }
    }

    private void sendLog(String tag, String msg, Throwable err) {
        sendMessageToHost2("/lfw_wearable_log", new LogEntry(tag, msg, err).serialize());
    }

    /**
     * If the client is absent or disconnected, this calls connectApi and polls every 64 ms for up
     * to 4096 ms, 64 polls in all. It reads the client again on each poll because connectApi
     * replaces it. If the wait runs out, nothing is sent.
     */
    private void sendMessageToHost2(String endpoint, byte[] data) {
        // Set when this call had to connect the client itself and so must release it afterwards
        boolean syncWait = false;
        GoogleApiClient client = LWearApplication.getApiClient();
        if (client == null || !client.isConnected()) {
            ((LWearApplication) getApplicationContext()).connectApi();
            boolean clientConnected = false;
            int waited = 0;
            while (!clientConnected && waited < 4096) {
                waited += 64;
                try {
                    Thread.sleep(64);
                } catch (InterruptedException e) {
                }
                client = LWearApplication.getApiClient();
                clientConnected = client != null && client.isConnected();
            }
            if (clientConnected) {
                syncWait = true;
            } else {
                Log.e("WearableSyncService", "sendMessageToHost(): Couldn't connect to Google API, giving up...");
                return;
            }
        }
        // Checked again because the client may have dropped. Each send waits for its result, which
        // is not inspected.
        if (client.isConnected()) {
            for (Node node : Wearable.NodeApi.getConnectedNodes(client).await().getNodes()) {
                Wearable.MessageApi.sendMessage(client, node.getId(), endpoint, data).await();
            }
        } else {
            Log.e("WearableSyncService", "sendMessageToHost(): Cannot send: Client not connected to Google Play Services!");
        }
        // A client that this call connected is disconnected again through startWorker; one that
        // was already connected stays open.
        if (syncWait) {
            LWearApplication.startWorker();
        }
    }
}
