/*
 * Receives the result of the app update flow, casts it to ActivityResult and reports a failure for
 * any result code other than RESULT_OK, which includes cancellation.
 */
package pl.bralavia.funnyweather

import android.app.Activity
import androidx.activity.result.ActivityResult
import app.launcher.ResultCallback
import logging.LogLevel
import reporting.ErrorReporter

class AppUpdateResultCallback : ResultCallback {
    override fun onResult(result: Any?) {
        if ((result as ActivityResult).resultCode != Activity.RESULT_OK) {
            ErrorReporter.log(LogLevel.FAIL, "AppUpdates", "activityResult: failed: $result")
        }
    }
}
