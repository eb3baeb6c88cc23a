/*
 * A Function0 whose kind chooses one of three deferred jobs over three untyped arguments. Kinds 0
 * and 1 resolve a color from a ThemeManager and PreferenceStore, the current one or the default
 * one, and return the platform color for dark or bright. Any other kind reports a throwable to
 * ErrorReporter, waits for that report to finish, also records it with Crashlytics when a crash
 * logger exists, and settles a DatabaseRef with null or with the failure.
 */
package app.theme

import android.content.Context
import app.util4.AppUtils.isDarkColor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import logging.LogLevel
import app.futures.DatabaseRef
import app.log.Logger2
import reporting.ErrorReporter
import java.util.concurrent.ExecutionException
import kotlin.Unit
import kotlin.jvm.functions.Function0
import pl.bralavia.funnyweather.LRuntimeException
import pl.bralavia.funnyweather.R

/**
 * The arguments are cast inside invoke according to kind, so a mismatched argument fails only when
 * the task runs.
 */
internal class DeferredColorTask(
    private val arg1: Any,
    private val arg2: Any,
    private val arg3: Any,
    private val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            val manager = arg1 as ThemeManager
            val context = arg2 as Context
            val colors = manager.resolveColor(
                context,
                arg3 as PreferenceStore,
            )
            // Picks the dark_var resource when the resolved color is dark and bright_var
            // otherwise, then reads it through the context.
            val id = if (isDarkColor(colors)) R.color.dark_var else R.color.bright_var
            context.getColor(id)
        }
        1 -> {
            val manager = arg1 as ThemeManager
            val context = arg2 as Context
            val colors = manager.resolveDefaultColor(
                context,
                arg3 as PreferenceStore,
            )
            val id = if (isDarkColor(colors)) R.color.dark_var else R.color.bright_var
            context.getColor(id)
        }
        else -> {
            val listeners = Logger2.listeners
            @Suppress("UNCHECKED_CAST")
            val observer = arg1 as DatabaseRef<Throwable?>
            val error = arg2 as Throwable
            val throwable = arg3 as Throwable
            // The observer is started before reporting, so it can be settled by set or
            // setException below.
            observer.start()
            try {
                // The severity comes from error, while the message and cause come from throwable.
                if (error is LRuntimeException) {
                    ErrorReporter.report(
                        severity = error.severity,
                        tag = "LLog",
                        message = throwable.message,
                        cause = throwable,
                    ).get()
                } else {
                    ErrorReporter.report(
                        severity = LogLevel.EXTERNAL_ERR,
                        tag = "LLog",
                        message = throwable.message,
                        cause = throwable,
                    ).get()
                }

                // The crash reporter gets the throwable too while crash reporting is on (the app
                // then holds a crash logger).
                if (Logger2.app.crashLogger != null) {
                    FirebaseCrashlytics.getInstance().recordException(throwable)
                }

                observer.set(null)
            } catch (e: Exception) {
                // Any other exception rethrows the error argument rather than the caught
                // exception.
                if (e !is InterruptedException && e !is ExecutionException) {
                    throw error
                }
                Logger2.log(
                    LogLevel.ERROR,
                    "LLog",
                    "reportExternalErr",
                    throwable,
                    System.currentTimeMillis(),
                )
                // The caught exception is wrapped, so callers of the observer see an
                // ExecutionException.
                observer.setException(ExecutionException(e))
            }
            // Returns Unit to fit the Function0 result type.
            Unit
        }
    }
}
