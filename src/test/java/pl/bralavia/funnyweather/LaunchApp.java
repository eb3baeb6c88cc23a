package pl.bralavia.funnyweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.android.material.tabs.TabLayout;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import pl.bralavia.funnyweather.support.MainActivity;

/**
 * Starts the app under Robolectric: LApplication from the manifest, then the launcher MainActivity, its main looper
 * run for -Dlaunch.seconds (default 8) of virtual time; prints the texts the window shows and saves a PNG of it.
 * The device has a network and, with the location permission granted, stands at -Dlaunch.lat/-Dlaunch.lon
 * (default 52.23, 21.01); -Dlaunch.denyLocation=true leaves the permission denied.
 * As a returning user: the legal page is taken as accepted (what the intro's LegalFragment stores), unless
 * -Dlaunch.intro=true, which leaves a fresh install that MainActivity sends to the intro.
 * Not matched by surefire's default includes; run it with  mvn test -Dtest=LaunchApp  or through LaunchMain.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        long seconds = Long.getLong("launch.seconds", 8);
        DeviceHost.start();
        if (!Boolean.getBoolean("launch.denyLocation")) {
            DeviceHost.grantLocation();
            DeviceHost.placeAt(Double.parseDouble(System.getProperty("launch.lat", "52.23")),
                    Double.parseDouble(System.getProperty("launch.lon", "21.01")));
        }
        if (!Boolean.getBoolean("launch.intro")) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("legal_stuff_accepted", true).putBoolean("startIntro", false).commit();
        }
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create()) {
            if (c.get().isFinishing()) {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                System.out.println("MainActivity finished at once; it started " + (next == null ? null : next.getComponent()));
                return;
            }
            c.start().postCreate(null).resume().visible();
            DeviceHost.run(seconds);
            View decor = c.get().getWindow().getDecorView();
            printTexts(decor, "");
            Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(b));
            File out = new File(System.getProperty("launch.png", "target/screenshots/launch.png"));
            out.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("launched " + c.get().getClass().getName() + ", window saved to " + out);
        }
    }

    /** Prints each shown view's text or content description, indented by depth. */
    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        CharSequence desc = v.getContentDescription();
        if (v instanceof TabLayout) System.out.println(indent + "tabs: " + ((TabLayout) v).getTabCount());
        if (text != null && text.length() > 0) System.out.println(indent + "text: " + text);
        else if (desc != null && desc.length() > 0) System.out.println(indent + "description: " + desc);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent + " ");
        }
    }
}
