/*
 * Holds process-wide state: one GoogleApiClient guarded by googleApiLock, the weather cache path
 * and its lock, and the sync date format. onCreate sets the cache path and builds the client on a
 * new thread; callers read it through getGoogleApiClient. connectInBackground disconnects it
 * again. sendLog hands log entries to WearableSyncService to be sent to the host.
 */
package pl.bralavia.funnyweather;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LWearApplication extends Application
{
	static final Object googleApiLock   = new Object();
	/**
	 * Held by MainActivity.loadCache when it reads the cache file and by
	 * WeatherDataReceiver.saveWeatherData when it writes it.
	 */
	public static final Object cacheLock = new Object();
	/**
	 * Parses the "lastSyncHost" preference in WearableSyncService.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.getDefault());
	/**
	 * Null until onCreate runs.
	 */
	public static String cacheFilePath;
	static GoogleApiClient googleApiClient;
	
	/**
	 * Starts the service with ACTION_LOG and also writes the entry to logcat; a null throwable is
	 * simply not attached.
	 */
	public static void sendLog(Context context, String tag, String msg, Throwable e)
	{
		Intent log = new Intent(context, WearableSyncService.class);
		log.setAction("pl.bralavia.funnyweather.ACTION_LOG");
		log.putExtra("LOG_TAG", tag);
		log.putExtra("LOG_MSG", msg);
		if(e != null)
			log.putExtra("LOG_ERR", e);
		context.startService(log);
		Log.e(tag, msg, e);
	}
	
	// Disconnects the shared client on a background thread
	public static void connectInBackground() {
		new Thread(() -> {
			synchronized (googleApiLock) {
				if (googleApiClient != null)
					googleApiClient.disconnect();
			}
		}).start();
	}
	
	public static GoogleApiClient getGoogleApiClient()
	{
		synchronized (googleApiLock)
		{
			return googleApiClient;
		}
	}
	
	// Builds and connects the shared client on a background thread
	public void loadWeatherCacheAsync() {
		new Thread(this::buildGoogleApiClient).start();
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		AppSetup.init(this);
		cacheFilePath = getCacheDir().getAbsolutePath() + "/" + "weather.cache";
		loadWeatherCacheAsync();
	}
	
	/**
	 * connect() does not block, so callers must poll isConnected before using the client.
	 */
	void buildGoogleApiClient() {
		synchronized (googleApiLock) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addApi(Wearable.API)
					.build();
			googleApiClient.connect();
		}
	}
		
}
