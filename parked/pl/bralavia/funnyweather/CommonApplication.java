/*
 * Starts an ANR watchdog when the process starts. Whenever the watchdog fires, the error goes to
 * the app logger (unless it is disabled), to Logcat, and to Firebase crash reporting as a wrapped
 * exception.
 */
package pl.bralavia.funnyweather;

import android.app.Application;
import android.util.Log;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.firebase.crash.FirebaseCrash;

import pl.bralavia.funnyweather.tools.ApplicationNotResponding;

public class CommonApplication extends Application implements ANRWatchDog.ANRListener {

    @Override
    public void onCreate() {
        // The watchdog constructor takes its timeout in milliseconds, so a main thread blocked for
        // about 8192 ms triggers onAppNotResponding; it starts before super.onCreate.
        new ANRWatchDog(8192).setANRListener(this).start();
        super.onCreate();
    }

    @Override
    public void onAppNotResponding(ANRError error) {
        if (!Logger.isDisabled()) {
            Logger.log("ANR", error);
        }

        Log.e("ANR", "onAppNotResponding()", error);
        FirebaseCrash.report(ApplicationNotResponding.fromAnrError(error));
    }

}
