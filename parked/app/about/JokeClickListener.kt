package app.about

import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import app.background.BackgroundExecutor
import app.background.TaskResult
import app.callback.CompletionListener
import reporting.ErrorReporter
import app.futures.IndexedRunnable
import logging.LogLevel
import app.util2.ToastLength
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.AboutActivity
import pl.bralavia.funnyweather.support.DeferredAction

/**
 * Both constructors fill the same fields with different types. onPreferenceClick needs the AboutActivity form and
 * onComplete the ApacheLicense form, and either fails with a ClassCastException on the other form.
 */
class JokeClickListener : CompletionListener, Preference.OnPreferenceClickListener {
    @JvmField
    val lInstance: Any?
    @JvmField
    val gmsTask: Any?
    @JvmField
    val dataEmpty: Boolean
    @JvmField
    val callback: Any?

    constructor(
        lInstance: ApacheLicense,
        gmsTask: TaskCompletionSource<TaskResult>,
        dataEmpty: Boolean,
        callback: TaskResult,
    ) {
        this.lInstance = lInstance
        this.gmsTask = gmsTask
        this.dataEmpty = dataEmpty
        this.callback = callback
    }

    constructor(
        dataEmpty: Boolean,
        activity: AboutActivity,
        fragment: AboutActivity.AboutFragment,
        jokes: Preference,
    ) {
        this.dataEmpty = dataEmpty
        this.lInstance = activity
        this.gmsTask = fragment
        this.callback = jokes
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val activity = lInstance as AboutActivity
        val frag = gmsTask as AboutActivity.AboutFragment
        val copyPrefTitle = callback as Preference

        // The count lives on AboutActivity, so taps add up across instances.
        AboutActivity.pageTapCount += 1
        val isEn = dataEmpty
        if(!isEn) {
            val remaining = 7 - AboutActivity.pageTapCount
            // Countdown toasts appear only for counts 4 to 6 and only when dataEmpty is false. The
            // previous toast is cancelled so they replace each other.
            if (remaining in 1..3) {


                val toasts = arrayOf(activity.getTextRes(R.string.left_3_hits), activity.getTextRes(R.string.left_2_hits), activity.getTextRes(R.string.left_1_hit))
                activity.toast?.cancel()
                activity.toast =
                    ToastLength.makeText(activity, toasts[remaining - 1], ToastLength.LENGTH_LONG)?.apply { show() }

            }
        }

        if(AboutActivity.pageTapCount    >= 7) {
            activity.toast?.cancel()

            if(isEn) {
                activity.toast = ToastLength.makeTextRes(activity, R.string.ok, ToastLength.LENGTH_LONG)?.apply { show() }
            }
            else {

                ErrorReporter.report(LogLevel.KABOOM, "AboutActivity", "onCreate: kaboom!", null)
                val top = frag.k("about_category_fun") as PreferenceCategory
                // Removes the jokes preference from the fun category.
                top.f(copyPrefTitle)
                activity.startColorAnimation()
                AnalyticsHelper.log("kaboom")
            }
        }

        // Posted on every tap, including those before the seventh.
        activity.mainHandler.postDelayed(DeferredAction(0), 3777)

        return false
    }

    override fun onComplete(task: Exception?) {
        val lInstance = lInstance as ApacheLicense
        val gmsTask = gmsTask as TaskCompletionSource<TaskResult>
            if(task != null) {
            // trySet calls don't throw if the task was already completed.
            gmsTask.trySetException(task)
        }
        else {
            if(dataEmpty) {
                // The result is set after the wait even when the thread hasn't counted down within
                // two seconds.
                val latch = CountDownLatch(1)
                val t = Thread(IndexedRunnable(5, lInstance, latch))
                t.start()
                // Reading the shared executor makes sure its holder is initialised.
                val service = BackgroundExecutor.service
                var interrupted = false
                try {
                    // Waits up to two seconds, resuming the wait after interruptions.
                    var timeout = TimeUnit.SECONDS.toNanos(2L)
                    val deadline = System.nanoTime() + timeout
                    while (true) {
                        try {
                            latch.await(timeout, TimeUnit.NANOSECONDS)
                            break
                        } catch (e: InterruptedException) {
                            interrupted = true
                        }
                        // Recomputed from the fixed deadline so interruptions don't extend the
                        // total wait, and a non-positive remainder makes await return at once.
                        timeout = deadline - System.nanoTime()
                    }
                } finally {
                    // Restores the interrupt status that the retry loop swallowed.
                    if (interrupted) Thread.currentThread().interrupt()
                }
            }
            gmsTask.trySetResult(callback as TaskResult)
        }
    }
}
