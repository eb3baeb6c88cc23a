/*
 * Listens for "/l_weather_data" messages from the host and passes any other path to the
 * superclass. The payload is deserialized into a container and its weather object. That object is
 * broadcast locally to MainActivity, and its background flags are stored in preferences. The
 * container is then saved on a new thread as the weather cache, together with the last-sync time
 * that WearableSyncService checks.
 */
package pl.bralavia.funnyweather;

import android.content.Intent;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.io.IOException;

import broadcast.LocalBroadcaster;
import pl.bralavia.common.DateFormats;
import pl.bralavia.common.LFWeatherPortable;

public class WeatherDataReceiver extends WearableListenerService {

    private void saveInBackground(final DateFormats container) {
        new Thread(() -> saveWeatherData(container)).start();
    }

	@Override
	public void onMessageReceived(MessageEvent messageEvent)
	{
		if(messageEvent.getPath().equalsIgnoreCase("/l_weather_data"))
		{
			Log.v("WeatherDataReceiver", "Received weather data from host device!");
			LFWeatherPortable w = null;
			DateFormats c = null;
			try {
                // On a deserialization failure w stays null, so nothing is broadcast or saved.
                c = DateFormats.fromBytes(messageEvent.getData());
				w = c.getWeather();
			} catch (IOException | ClassNotFoundException e) {
				e.printStackTrace();
			}
			if(w != null) {
				Intent forView = new Intent();
				forView.putExtra("pl.bralavia.funnyweather.lfwidgetweather", (Parcelable) w);
				forView.setAction("pl.bralavia.funnyweather.ACTION.RELOADVIEWS");
				LocalBroadcaster.getInstance(this).sendBroadcast(forView);
				// MainActivity reads these two keys again in onResume.
				PreferenceManager.getDefaultSharedPreferences(this).edit()
						.putBoolean("dynBkg", w.isDynamicBkg())
						.putBoolean("darkBkg", w.isDarkBkg())
						.apply();
			}
            // c is non-null whenever w is, since w comes from c.
            if (w != null)
                saveInBackground(c);
		}
		else
		{
			super.onMessageReceived(messageEvent);
		}
	}

    /**
     * Runs on its own thread. The stored "lastSyncHost" string is later parsed with
     * LWearApplication.dateFormat, so it must use that pattern. The file write holds cacheLock to
     * avoid overlapping MainActivity.loadCache.
     */
    void saveWeatherData(DateFormats container) {
        // Save to SharedPreferences last sync time
        String lastSync = container.getWeather().getLastSyncAccurate();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putString("lastSyncHost", lastSync)
                .apply();

        // Save received weather to file
        File cache = new File(LWearApplication.cacheFilePath);
        try {
            synchronized (LWearApplication.cacheLock) {
                container.writeTo(cache);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
