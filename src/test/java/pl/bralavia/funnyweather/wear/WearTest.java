/*
 * Drives the watch app through two starts on a round watch screen. The first start waits for the
 * phone, then shows a packet delivered through the Data Layer listener and starts a forced sync on
 * a pull. The second start reads the cache written in between and must survive an empty packet.
 */
package pl.bralavia.funnyweather.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import androidx.core.graphics.ColorUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import pl.bralavia.common.LFWeatherPortable;
import pl.bralavia.funnyweather.R;

/** The watch app: waits for the phone, shows the packet it is sent, keeps it as its cache, asks for a sync. */
@RunWith(WearRunner.class)
@Config(qualifiers = "w227dp-h227dp-round-watch-hdpi")
public class WearTest {
    @Test
    public void showsThePhonesWeatherAndAsksForSync() throws Exception {
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = c.get();
            // Lets the work that setup posted to the main looper run before the screen is checked.
            LaunchWear.idle(1);
            // Without a packet the content stays hidden while the spinner waits.
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.l_relative_root).getVisibility());
            LFWeatherPortable weather = new LFWeatherPortable();
            weather.setT("-3°");
            weather.setTempFunny("Scarf weather");
            weather.setCondFunny("Snow is falling");
            weather.setWearableIconCode(LFWeatherPortable.CODE_SNOW);
            // deliver stamps a sync time and hands the packet's bytes to WeatherDataReceiver under
            // "/l_weather_data", then idles the looper so the screen updates.
            LaunchWear.deliver(weather);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.l_relative_root).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.spinner).getVisibility());
            assertEquals("-3°", LaunchWear.text(activity, R.id.tv_temp_value));
            assertEquals("Scarf weather", LaunchWear.text(activity, R.id.tv_temp_funny));
            assertEquals("Snow is falling", LaunchWear.text(activity, R.id.tv_cond_funny));
            // readable on the dynamic background
            int textColor = ((TextView) activity.findViewById(R.id.tv_cond_funny)).getCurrentTextColor();
            // A contrast ratio above 4 against the current background colour keeps the text
            // readable.
            assertTrue(ColorUtils.calculateContrast(textColor, BackgroundColors.getCurrentColor()) > 4);
            Intent sync = LaunchWear.pullToRefresh(activity);
            // pullToRefresh returns null if no ACTION_SYNC service was started, and this line
            // would then fail.
            assertTrue(sync.getBooleanExtra("EXTRA_FORCE_SYNC", false));
            assertEquals(WearableSyncService.class.getName(), sync.getComponent().getClassName());
        }
        // The receiver writes the cache on its own thread, so the second start must wait until the
        // file has content.
        LaunchWear.waitForCache();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            LaunchWear.idle(1);
            assertEquals("Snow is falling", LaunchWear.text(c.get(), R.id.tv_cond_funny));
            assertEquals(View.VISIBLE, c.get().findViewById(R.id.l_relative_root).getVisibility());
            // a packet without weather is dropped: nothing crashes and the last weather stays
            List<Throwable> crashes = new CopyOnWriteArrayList<>();
            // Collects exceptions thrown on other threads, such as the receiver's cache writer,
            // which would not fail the test otherwise.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
            LaunchWear.deliver(null);
            // Gives the receiver's thread time to act on the empty packet before checking.
            Thread.sleep(500);
            assertEquals(List.of(), crashes);
            assertEquals("Snow is falling", LaunchWear.text(c.get(), R.id.tv_cond_funny));
        }
    }
}
