/*
 * Starts three background startup tasks and removes old keys from the "lastsync" and "nopersist"
 * preference files.
 */
package pl.bralavia.funnyweather

import android.content.Context
import androidx.core.content.edit
import pl.bralavia.funnyweather.support.LApplication
import app.work.CoroutineLauncher
import reporting.ErrorReporter
import app.work.DispatcherHolder
import kotlinx.coroutines.CoroutineScope as WorkScope

class StartupCleanupCoroutine(private val application: LApplication) {

    fun run(appScope: WorkScope) {
        // The cache cleaner uses the application's own scope, while the other two tasks use the
        // appScope parameter, so cancelling that parameter does not reach the cleaner.
        CoroutineLauncher.launch(application.appScope, DispatcherHolder.background, AerisCacheCleaner(application)::invoke)
        CoroutineLauncher.launch(appScope, DispatcherHolder.background, ApplicationStartupAction(application)::invoke)
        CoroutineLauncher.launch(appScope, DispatcherHolder.background, ResetPreferencesAction(application)::invoke)
        // Removes eight keys: new_lastsync_accurate and new_lastsync_accurate1 through
        // new_lastsync_accurate7.
        ErrorReporter.appContext().getSharedPreferences("lastsync", Context.MODE_PRIVATE).edit { remove("new_lastsync_accurate");remove(
            "new_lastsync_accurate1"
        );remove("new_lastsync_accurate2");remove("new_lastsync_accurate3");remove(
            "new_lastsync_accurate4"
        );remove("new_lastsync_accurate5");remove("new_lastsync_accurate6");remove(
            "new_lastsync_accurate7"
        ) }
        // Removes both jitter keys in a single batch.
        application.getSharedPreferences("nopersist", Context.MODE_PRIVATE).edit { remove("jitter_mins");remove(
            "jitter_secs"
        ) }
    }
}
