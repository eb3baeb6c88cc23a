/*
 * Application entry point that publishes itself in a static field, registers an activity lifecycle
 * tracker and starts an ANR watchdog that calls back into this class. When the watchdog fires, the
 * error is logged, and it is reported as an ApplicationNotResponding only while the tracker says
 * the app is in the foreground.
 */
package pl.bralavia.funnyweather.b;

import android.app.Application;
import android.util.Log;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import pl.bralavia.funnyweather.ActivityTracker;
import pl.bralavia.funnyweather.AppState;
import pl.bralavia.funnyweather.Logger;

public class CommonApplication extends Application implements ANRWatchDog.ANRListener {

    public static CommonApplication instance;

    private final ActivityTracker activityTracker = new ActivityTracker();

    @Override
    public void onCreate() {
        instance = this;

        registerActivityLifecycleCallbacks(activityTracker);

        // The watchdog uses an 8192 ms timeout and includes threads named with the "LFW_" prefix
        // in its report.
        new ANRWatchDog(8192)
                .setANRListener(this)
                .setReportThreadNamePrefix("LFW_")
                .start();

        super.onCreate();
    }

    @Override
    public final void onAppNotResponding(ANRError error) {
        if (!Logger.isMuted()) {
            if (AppState.hasInstance()) {
                Logger.warn("ANR", AppState.getCurrent().getDebugInfo());
            }
            Logger.logThrowable("ANR", error);
        }
        // Logcat output happens even when Logger is muted.
        Log.e("ANR", "onAppNotResponding()", error);

        if (activityTracker.isInForeground()) {
            Logger.report(ApplicationNotResponding.generateFromAnrError(error));
        }
    }
}
