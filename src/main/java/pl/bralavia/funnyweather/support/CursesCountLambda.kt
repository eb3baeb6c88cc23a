/*
 * Loads the text and curse counts within 4096 ms and shows them in a dialog on the AboutActivity.
 * A timeout, or a zero in either count, is reported as a bug and shown as a short error toast
 * instead. Before the counts are read, the scope is checked for cancellation, so a cancelled scope
 * throws and shows no dialog.
 */
package pl.bralavia.funnyweather.support

import app.dialog.DialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull
import logging.LogLevel
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter
import app.util2.ToastLength

class CursesCountLambda(private val activity: AboutActivity) {
    suspend fun run(scope: CoroutineScope) {
        // withTimeoutOrNull yields null both on timeout and when the check itself returns null, so
        // both cases take this timed-out branch.
        val counts = withTimeoutOrNull(4096L) {

            AboutUpdateCheck(activity).run()

        } ?: run {

            val tag = "AboutActivity"
            ErrorReporter.report(LogLevel.BUG, tag, "curses_count: timed out")
            ToastLength.showToast(activity, R.string.something_went_wrong, ToastLength.LENGTH_SHORT)

            return
        }
        scope.ensureActive()
        val cursesCount = counts.second
        val textsCount = counts.first
        if(cursesCount == 0 || textsCount == 0) {

            val tag = "AboutActivity"
            ErrorReporter.report(LogLevel.BUG, tag, "curses_count: no curses")
            ToastLength.showToast(activity, R.string.something_went_wrong, ToastLength.LENGTH_SHORT)

            return
        }
        DialogBuilder(activity).apply {

            title(R.string.curses_count)

            message =
                    "${activity.getTextRes(R.string.weather_texts_count)} $textsCount\n" +
                            "${activity.getTextRes(R.string.curses_count_value)} $cursesCount"

            positiveTextRes(R.string.ok)

            show()
        }
    }
}
