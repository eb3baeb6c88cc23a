/*
 * Saves one preference value and then restarts the app. The value is written with synchronous
 * commits and a bounded number of retries. After that, a RestartActivity is started in a new task,
 * this activity's task is removed, and the process is killed.
 */
package app.ideas

import android.content.Intent
import android.content.SharedPreferences
import android.os.Process
import android.os.SystemClock
import androidx.preference.Preference
import app.log.Logger2
import java.io.IOException
import java.util.concurrent.ExecutionException
import pl.bralavia.funnyweather.support.RestartActivity
import pl.bralavia.funnyweather.support.SettingsActivity

/** Commits the new value of [preference] and restarts the app so it takes effect. */
class LanguageRestartTask(
    val prefs: SharedPreferences,
    val preference: Preference,
    val newValue: String,
    val activity: SettingsActivity
) : Runnable {

    override fun run() {
        val edit = prefs.edit()
        var attempts = 0
        edit.putString(preference.key, newValue)

        // The synchronous commit is retried until it succeeds. After 128 failures, the edit is
        // queued with apply() instead, an IOException is reported, and the loop waits for the
        // report to finish before breaking out. An interrupt or a failure of the report is
        // ignored.
        while (!edit.commit()) {
            attempts ++

            if (attempts < 128) continue
            edit.apply()

            try {
                Logger2.reportException(
                    false,
                    IOException("failed to commit prefs")
                ).get()
            } catch (e: InterruptedException) {
            } catch (e: ExecutionException) {
            }

            break
        }

        SystemClock.sleep(512L)

        val intent = Intent(
            activity,
            RestartActivity::class.java
        )
        // The restart activity gets a task of its own because finishAndRemoveTask next removes the
        // task this activity runs in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        activity.finishAndRemoveTask()
        Process.killProcess(Process.myPid())
        System.exit(0)
    }
}
