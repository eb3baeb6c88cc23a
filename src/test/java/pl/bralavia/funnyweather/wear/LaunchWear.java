package pl.bralavia.funnyweather.wear;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import com.google.android.gms.wearable.MessageEvent;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import pl.bralavia.common.LFWeatherPortable;
import pl.bralavia.funnyweather.R;
import transfer.WeatherPacket;

/**
 * Starts the watch app under Robolectric, on a round watch, from its own manifest (src/wear): LWearApplication,
 * then wear.MainActivity, which shows the cached weather or waits for the phone.
 * Then it does the phone's part of the Data Layer: it sends "/l_weather_data" with a WeatherPacket of the values
 * -Dwear.temp, -Dwear.tempFunny, -Dwear.condFunny, -Dwear.icon (1..11) to WeatherDataReceiver; the screen shows
 * them. A pull down on the screen hands the sync request to WearableSyncService, which sends it to the phone through
 * the Data Layer (Google Play services: not on this host, so it reports that it can't connect). A second start shows
 * the weather from the cache. Run it with  mvn -B test -Dtest=LaunchWear
 */
@RunWith(WearRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-watch-hdpi")
public class LaunchWear {
    @Test
    public void launch() throws Exception {
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            idle(1);
            print("Start", c.get());
            LFWeatherPortable weather = new LFWeatherPortable();
            weather.setT(System.getProperty("wear.temp", "21°"));
            weather.setTempFunny(System.getProperty("wear.tempFunny", "Warm enough for a walk"));
            weather.setCondFunny(System.getProperty("wear.condFunny", "The sun is showing off"));
            weather.setWearableIconCode(Integer.getInteger("wear.icon", LFWeatherPortable.CODE_SUNNY));
            deliver(weather);
            print("After the phone's packet", c.get());
            Intent sync = pullToRefresh(c.get());
            System.out.println("The refresh asks WearableSyncService for " + sync.getAction()
                    + " (force " + sync.getBooleanExtra("EXTRA_FORCE_SYNC", false) + ")");
            Robolectric.buildService(WearableSyncService.class).create().get().onHandleIntent(sync);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WearableSyncService")) {
                System.out.println("WearableSyncService: " + item.msg);
            }
        }
        waitForCache();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            idle(1);
            print("Second start", c.get());
        }
    }

    /** The phone's send: the packet's bytes under "/l_weather_data", as the Data Layer hands them to the listener. */
    static void deliver(LFWeatherPortable weather) throws Exception {
        if (weather != null) weather.setLastSyncAccurate(LWearApplication.dateFormat.format(new Date()));
        byte[] data = new WeatherPacket(weather).toBytes();
        WeatherDataReceiver receiver = Robolectric.buildService(WeatherDataReceiver.class).create().get();
        receiver.onMessageReceived(new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return "/l_weather_data"; }
            @Override public byte[] getData() { return data; }
            @Override public String getSourceNodeId() { return "phone"; }
        });
        idle(1);
    }

    /**
     * A pull down on the screen: SwipeRefreshLayout calls its listener once its spinner has moved into place, a view
     * animation that Robolectric doesn't run; so the listener is called as the finished pull calls it. Returns the
     * sync request the refresh started.
     */
    static Intent pullToRefresh(MainActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Intent sync = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if ("pl.exampledev.funnyweather.ACTION_SYNC".equals(i.getAction())) {
                sync = i;
            }
        }
        return sync;
    }

    /** WeatherDataReceiver writes the cache on a thread of its own. */
    static void waitForCache() throws InterruptedException {
        java.io.File cache = new java.io.File(LWearApplication.cachePath);
        for (int i = 0; i < 100 && cache.length() == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void print(String when, MainActivity activity) {
        boolean shown = activity.findViewById(R.id.l_relative_root).getVisibility() == View.VISIBLE;
        System.out.println(when + ": " + (shown ? "weather shown" : "waiting for the phone (spinner)")
                + " | temperature: " + text(activity, R.id.tv_temp_value)
                + " | " + text(activity, R.id.tv_temp_funny) + " | " + text(activity, R.id.tv_cond_funny));
    }
}
