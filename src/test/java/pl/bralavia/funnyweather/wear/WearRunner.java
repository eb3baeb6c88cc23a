/*
 * Points Robolectric at the watch app's manifest instead of the phone app's by rewriting one build
 * property, so tests run with this runner start the watch app's application and activities.
 */
package pl.bralavia.funnyweather.wear;

import java.nio.file.Paths;
import java.util.Properties;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

/** Runs a test on the watch app's own manifest (src/wear/AndroidManifest.xml) instead of the phone app's. */
public class WearRunner extends RobolectricTestRunner {
    public WearRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        // Copying every reported property first keeps all keys except the manifest path as the
        // build gave them.
        properties.putAll(super.getBuildSystemApiProperties());
        String phone = properties.getProperty("android_merged_manifest");
        // Two parents up from the phone's manifest file, then wear/AndroidManifest.xml: for
        // example, X/main/AndroidManifest.xml becomes X/wear/AndroidManifest.xml.
        properties.setProperty("android_merged_manifest",
                Paths.get(phone).getParent().getParent().resolve("wear/AndroidManifest.xml").toString());
        return properties;
    }
}
