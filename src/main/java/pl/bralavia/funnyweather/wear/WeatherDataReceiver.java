/*
 * Receives weather packets sent from the phone on the path "/l_weather_data", matched ignoring
 * case, and passes other messages to the superclass. A packet that parses is broadcast locally
 * under the reload action that MainActivity listens for. Its background flags are saved to the
 * preferences MainActivity reads, and the packet is then cached on a background thread.
 */
package pl.bralavia.funnyweather.wear;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.io.IOException;

import android.support.v4.content.LocalBroadcastManager;
import errors.InvalidDataException;
import pl.bralavia.common.LFWeatherPortable;
import transfer.WeatherPacket;

public class WeatherDataReceiver extends WearableListenerService {
    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        LFWeatherPortable weatherData = null;
        if (messageEvent.getPath().equalsIgnoreCase("/l_weather_data")) {
            Log.v("WeatherDataReceiver", "Received weather data from host device!");
            WeatherPacket cache = null;
            try {
                cache = WeatherPacket.fromBytes(messageEvent.getData());
                weatherData = cache.getWeatherData();
            } catch (InvalidDataException e) {
                LWearApplication.logToSyncService(this, "WeatherDataReceiver", "onMessageReceived()", e);
            }
            if (weatherData != null) {
                Intent reloadIntent = new Intent();
                reloadIntent.putExtra("pl.exampledev.funnyweather.lfwidgetweather", (Parcelable) weatherData);
                reloadIntent.setAction("pl.exampledev.funnyweather.ACTION.RELOADVIEWS");
                // Sent through LocalBroadcastManager, so only receivers registered in this app get
                // it.
                LocalBroadcastManager.getInstance(this).sendBroadcast(reloadIntent);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("dynBkg", weatherData.isDynamicBkg());
                editor.putBoolean("darkBkg", weatherData.isDarkBkg());
                editor.apply();
            }
            // The packet is cached whenever it holds weather.
            if (weatherData != null) {
                startCaching(cache);
                return;
            }
            return;
        }
        super.onMessageReceived(messageEvent);
    }

    /**
     * Saves the packet's last-sync string under "lastSyncHost", which WearableSyncService reads to
     * decide on non-forced syncs. Then it writes the packet to the shared cache path while holding
     * cacheLock, the same lock MainActivity takes when reading the file. A failed write is logged
     * and the preference stays updated.
     */
    private void startCaching(WeatherPacket cache) {
        new Thread(() -> {
            String lastSyncAccurate = cache.getWeatherData().getLastSyncAccurate();
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putString("lastSyncHost", lastSyncAccurate).apply();
            File file = new File(LWearApplication.cachePath);
            try {
                synchronized (LWearApplication.cacheLock) {
                    cache.writeToFile(file);
                }
            } catch (IOException e) {
                LWearApplication.logToSyncService(this, "WeatherDataReceiver", "cacheWeather()", e);
            }
        }).start();
    }
}
