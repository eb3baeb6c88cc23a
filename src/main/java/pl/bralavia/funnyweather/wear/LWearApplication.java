/*
 * Holds process-wide state shared by the activity and the services: the cache file path, one
 * Google API client guarded by clientLock, and cacheLock, which readers and writers of the cache
 * file synchronize on. The client is built and connected on a background thread at startup, and
 * startWorker disconnects it on another thread. Until connectApi's thread runs, getApiClient can
 * return null or a client that is not yet connected.
 */
package pl.bralavia.funnyweather.wear;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LWearApplication extends Application {
    public static String cachePath;
    static GoogleApiClient apiClient;
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
    public static final Object cacheLock = new Object();
    static final Object clientLock = new Object();

    public static void startWorker() {
        new Thread(() -> {
            synchronized (clientLock) {
                if (apiClient != null) {
                    apiClient.disconnect();
                }
            }
        }).start();
    }

    public static GoogleApiClient getApiClient() {
        synchronized (clientLock) {
            return apiClient;
        }
    }

    /**
     * Forwards the entry to WearableSyncService as an ACTION_LOG intent and also writes it to
     * logcat. The throwable is added as a serializable extra only when present.
     */
    public static void logToSyncService(Context ctx, String tag, String msg, Throwable err) {
        Intent intent = new Intent(ctx, WearableSyncService.class);
        intent.setAction("pl.exampledev.funnyweather.ACTION_LOG");
        intent.putExtra("LOG_TAG", tag);
        intent.putExtra("LOG_MSG", msg);

        if (err != null) {
            intent.putExtra("LOG_ERR", err);
        }

        ctx.startService(intent);
        Log.e(tag, msg, err);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.initialize(this);
        // Assigned only here, so the static path is null until the application has been created.
        cachePath = getCacheDir().getAbsolutePath() + "/weather.cache";
        connectApi();
    }

    public final void connectApi() {
        new Thread(() -> {
            synchronized (clientLock) {
                // Each call replaces the shared client with a new one, so callers must read it
                // again through getApiClient.
                apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
                apiClient.connect();
            }
        }).start();
    }
}
