/*
 * Chooses which prompt kind, if any, the main activity shows, and records scheduling and display
 * in the prompt tracker. displayMessages and deliverMessage first run initializeMessages, which
 * waits for two config sources, loads the tracker once and schedules three prompt types; later
 * calls return early. awaitMessage walks PromptKind.all in order and accepts a kind that answers
 * at once or within 64 ms. It keeps the first slow kind as a fallback and gives that one up to
 * MAX_DELAY_MILLIS.
 */
package app.consent

import android.content.SharedPreferences
import reporting.ErrorReporter
import app.init.ProcrastinatorStore
import app.log.Logger2
import logging.LogLevel
import config.ConfigSource
import updates.AppUpdateHolder
import app.util4.ElapsedTimer
import kotlinx.coroutines.withTimeoutOrNull
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import pl.bralavia.funnyweather.support.MainActivity

/**
 * Class for managing messages of specified [PromptKind] for [MainActivity].
 */
class MessageManager(
        val prefs: SharedPreferences
) {

    val application = ErrorReporter.application()

    /**
     * Set only by initializeMessages, so scheduleMessage needs that to have run before it is
     * called.
     */
    lateinit var procrastinator: PromptTracker

    /** Waits for the first eligible message and returns its kind, or null if there is none. */
    suspend fun displayMessages(
            activity: MainActivity,
            updateHolder: AppUpdateHolder
    ): PromptKind? {
        initializeMessages()
        return awaitMessage(
                EligibilityCheckArgs(
                        activity,
                        prefs,
                        procrastinator,
                        application,
                        updateHolder
                )
        )
    }

    fun scheduleMessage(promptType: PromptType) {

        // The !! throws if promptType has no entry in PromptTracker.promptKeys.
        val msgKind = PromptTracker.promptKeys[promptType]!!

        if (!msgKind.shouldSchedule(prefs, procrastinator, application)) {
            return
        }

        // Stores the current day number plus the type's delay, e.g. daysSinceFirstRun 10 and
        // delayDays 3 store 13.
        procrastinator.setCount(promptType, procrastinator.daysSinceFirstRun + promptType.delayDays, false)
    }


    suspend fun initializeMessages() {

        // Makes the loading and scheduling below run once per instance.
        if (::procrastinator.isInitialized) {
            return
        }

        // The tracker is loaded only after both config sources have finished.
        AsyncInitManager.awaitInit(
                ConfigSource.LCORE,
                ConfigSource.PROCRASTINATOR
        )

        procrastinator = ProcrastinatorStore.loadUpdateInfo()

        scheduleMessage(PromptType.RATING_PROMPT)

        scheduleMessage(PromptType.DRAWER_DISCOVERY)

        scheduleMessage(PromptType.HOURLY_DISCOVERY)
    }

    /**
     * @return:
     *   null if timed out
     *   false if will not run
     *   true if will run
     */
    suspend fun isEligibleWithTimeout(
        callback: FunctionCallback,
        kind: PromptKind,
        timeoutMillis: Long,
        isFallback: Boolean
    ): Boolean? {

        // withTimeoutOrNull cancels the check at the deadline and yields null, which is how a
        // timeout is told apart from a false result.
        val willRun: Boolean? = withTimeoutOrNull(timeoutMillis) {

            callback.awaitCheck()

        }

        if (willRun == null) {
            // Only the long fallback attempt reports a timeout, because the short first probe is
            // expected to time out for slow kinds.
            if (isFallback) {
                ErrorReporter.report(LogLevel.FAIL, "MessageManager",
                    "isEligibleWithTimeout: timed out waiting for msg: $kind, timeoutMillis: $timeoutMillis")
            }
        }

        return willRun
    }

    suspend fun deliverMessage(
            kind: PromptKind
    ) {

        initializeMessages()

        kind.markShown(prefs, procrastinator)
    }

    /** Returns the first eligible message kind; a slow one is retried once with a longer timeout. */
    suspend fun awaitMessage(
            eligibilityCheckArgs: EligibilityCheckArgs
    ): PromptKind? {

        // Keeps only the first kind that timed out; later slow kinds are not retried.
        var firstAvailableFallback /*slow case*/ : Pair<PromptKind, FunctionCallback>? =
            null

        val elapsedTimer = ElapsedTimer()

        return run {

            for (kind_ in PromptKind.all.value) {

                // A null result means this kind is skipped.
                val mss = kind_.checkEligibility(eligibilityCheckArgs) ?: continue

                // A MessageStop is accepted at once, a FunctionCallback is probed, and any other
                // result skips the kind.
                val callback = when (mss) {
                    // ALLOWED
                    is MessageStop -> return@run kind_
                    is FunctionCallback -> mss
                    else -> continue
                }

                // The 64 ms probe keeps one slow check from holding up the kinds after it.
                val willRun = isEligibleWithTimeout(callback, kind_, 64L, isFallback = false)

                // will not run
                if (willRun == false) {
                    continue
                }
                // will run
                if (willRun != null) {
                    return@run kind_
                }

                // else will run, but slow
                if (firstAvailableFallback == null) {

                    firstAvailableFallback = kind_ to callback
                }

                // continue polling
            }

            if (firstAvailableFallback == null) {
                return@run null
            }

            // Only the fallback gets the long wait; it is still dropped if its check returns false
            // or runs past 17408 ms.
            return@run if (isEligibleWithTimeout(
                            firstAvailableFallback.second,
                            firstAvailableFallback.first,
                            timeoutMillis = MAX_DELAY_MILLIS,
                            isFallback = true
                    ) == true
            ) {
                firstAvailableFallback.first
            } else {
                null
            }
        }.also { chosen ->

            if (chosen == null) {

                if (Logger2.isDebugBuild) {
                    Logger2.debug("MessageManager", "awaitMessage: no messages")
                }
            } else {

                Logger2.info("MessageManager", "awaitMessage: will display: $chosen")

                // Before a chosen kind is returned, waits on the timer started before the scan
                // with 128 ms; a null result returns without this wait.
                elapsedTimer.awaitElapsed(128L)
            }
        }
    }

    companion object {

        /**
         * 17408 already lies inside 4096..20480, so coerceIn leaves it at 17408 ms.
         */
        @JvmField
        val MAX_DELAY_MILLIS = 17408L.coerceIn(4096L, 20480L)
    }
}
