/*
 * Runs one deferred operation when posted, picking it by the integer action and casting target to
 * the type that branch needs, so a target of the wrong type throws at the cast. Kind 1 recreates
 * an activity. Below API 28 it first tries a reflective relaunch through members cached in
 * AppCompatRecreateHelper, and falls back to a plain recreate. Kinds 9 and 10 pass a throwable
 * through LogCensorship before handing it to the crash hook held by LogDispatcher. Kinds 2 and 5
 * drive a job launcher and a side sheet settle, and the rest forward target to a single call.
 */
package app.dispatch

import app.actions.DeferredAction
import app.common.BugReports
import app.compat.AppCompatRecreateHelper
import app.compat.LifecycleCallbacks
import app.crash.CrashReporter
import app.jobs.JobLauncher
import app.jobs.executor.SerialTaskExecutor
import app.log.LogDispatcher
import logging.LogLevel
import app.log.fallback.FallbackLogger
import app.report.ReportKind
import app.tasks.DispatchTask
import app.ui.SettleTracker

import android.app.Activity
import android.os.Build
import android.webkit.WebView

import androidx.work.CoroutineWorker

import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.common.util.concurrent.C_2
import com.inmobi.ads.InMobiAudio
import com.inmobi.ads.controllers.b_2
import com.inmobi.media.a_2
import com.inmobi.media.b0
import com.inmobi.media.c1_2
import com.inmobi.media.c3_2
import com.inmobi.media.e8
import com.inmobi.media.ef
import com.inmobi.media.g1_2
import com.inmobi.media.g_2
import com.inmobi.media.m1_2
import com.inmobi.media.m2_2
import com.inmobi.media.n0_2
import com.inmobi.media.qe
import com.inmobi.media.u0_2
import com.inmobi.media.u2_2
import com.inmobi.media.ub
import com.inmobi.media.v4_2
import com.inmobi.media.we

import java.util.concurrent.ExecutionException


import pl.bralavia.funnyweather.llog.ReportedException
import pl.bralavia.funnyweather.llog.utils.LogCensorship

/**
 * One Runnable shared by many posted tasks. action picks the branch, and target must be the type
 * that branch casts to. Any value not listed falls to the last branch. (The app's own roles of
 * kinds 3, 11 and 12 live in TemplateRelayout, LogListenerRegistration and LogCleanupTask.)
 */
class ActionRunner(
    @JvmField val target: Any?,
    @JvmField val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> (target as CarouselLayoutManager).i0()
            1 -> {
                val activity = target as Activity
                // A finishing activity is left alone, so nothing is recreated or registered.
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    // From API 28 up, a plain recreate is used with no reflection.
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        // On API 26 and 27 the activity is relaunched through the activity thread
                        val needsRelaunch = sdk == 26 || sdk == 27
                        val relaunchMethod = AppCompatRecreateHelper.relaunchMethod
                        // The reflective route needs a stop method on every level below 28, and on
                        // 26 and 27 it also needs the relaunch method. For example, on API 27 with
                        // relaunchMethod null the condition fails and control drops to the plain
                        // recreate below.
                        if ((!needsRelaunch || relaunchMethod != null) &&
                            (AppCompatRecreateHelper.stopMethod != null || AppCompatRecreateHelper.stopMethodCompat != null)
                        ) {
                            // Any Throwable from reading the fields, registering callbacks or
                            // invoking the relaunch is swallowed, and execution goes on to the
                            // plain recreate.
                            try {
                                val token = AppCompatRecreateHelper.tokenField.get(activity)
                                val activityThread = AppCompatRecreateHelper.mainThreadField.get(activity)
                                // If either reflected field reads null, nothing is registered and
                                // the plain recreate runs instead.
                                if (token != null && activityThread != null) {
                                    val application = activity.application
                                    val callbacks = LifecycleCallbacks(activity)
                                    application.registerActivityLifecycleCallbacks(callbacks)
                                    val handler = AppCompatRecreateHelper.mainHandler
                                    handler.post(C_2(2, callbacks, token))
                                    try {
                                        if (needsRelaunch) {
                                            relaunchMethod!!.invoke(
                                                activityThread, token, null, null, 0, false, null, null, false, false
                                            )
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        // The finally block posts the second message even when the
                                        // relaunch throws. That throw then reaches the outer
                                        // catch, so the plain recreate below still runs.
                                        handler.post(C_2(3, application, callbacks))
                                    }
                                    // Returning here skips the fallback recreate, so a successful
                                    // route recreates the activity only once.
                                    return
                                }
                            } catch (e: Throwable) {
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            2 -> {
                val launcher = target as JobLauncher
                // The job is wrapped as DispatchTask kind 6 and queued, and the cast means the
                // launcher's executor must be a SerialTaskExecutor.
                val task = DispatchTask(launcher, 6)
                (launcher.taskExecutor as SerialTaskExecutor).enqueue(task)
            }
            4 -> (target as DeferredAction).perform()
            5 -> {
                val settler = target as SettleTracker
                settler.settlePosted = false
                val behavior = settler.behavior as SideSheetBehavior<*>
                val dragHelper = behavior.h
                // Settling repeats with the same target state only while the drag helper reports
                // continueSettling as true. Otherwise r receives the target state only when g
                // equals 2. With no drag helper the first test fails.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    settler.settleTo(settler.targetState)
                } else if (behavior.g == 2) {
                    behavior.r(settler.targetState)
                }
            }
            6 -> CoroutineWorker.Ɋ(target as CoroutineWorker)
            7 -> InMobiAudio.a(target as InMobiAudio)
            8 -> b_2.a(target as b_2)
            9 -> {
                // The original throwable is kept for rethrowing, while only the censored copy goes
                // to the bug report, the fallback log and the crash hook.
                val reported = target as Throwable
                val censored = LogCensorship.censor(reported)
                try {
                    BugReports.report(ReportKind.BUG, "LLog", censored.message, censored, false, 16)
                    LogDispatcher.getInstance()
                } catch (e: Exception) {
                    // Any exception other than ExecutionException or InterruptedException rethrows
                    // the original throwable, so the crash hook below is not reached. Those two
                    // are only logged at ERROR.
                    if (e !is ExecutionException && e !is InterruptedException) {
                        throw reported
                    }
                    FallbackLogger.instance.log(
                        LogLevel.ERROR,
                        System.currentTimeMillis(),
                        "LLog",
                        "reportAndMaybeCrashSynchronously: ",
                        censored
                    )
                }
                val hook = LogDispatcher.getInstance().crashHook
                // With no crash hook set, nothing is reported.
                if (hook != null) {
                    (hook.b as CrashReporter).report(censored)
                }
                LogDispatcher.getInstance()
            }
            10 -> {
                val reported = target as ReportedException
                val censored = LogCensorship.censor(reported)
                // A RuntimeException from the hook lookup or the report is swallowed, so the
                // runnable returns normally.
                try {
                    val hook = LogDispatcher.getInstance().crashHook
                    if (hook != null) {
                        (hook.b as CrashReporter).report(censored)
                    }
                } catch (e: RuntimeException) {
                }
                LogDispatcher.getInstance()
            }
            13 -> a_2.b(target as a_2)
            14 -> b0.a(target as b0)
            15 -> c1_2.b(target as g_2)
            16 -> c1_2.c(target as String)
            17 -> c3_2.a(target as c3_2)
            18 -> e8.a(target as e8)
            19 -> ef.a(target as ef)
            20 -> g1_2.a(target as g1_2)
            21 -> m1_2.a(target as m1_2)
            22 -> m2_2.b_2.a.a(target as WebView)
            23 -> n0_2.c.a(target as n0_2)
            24 -> qe.a(target as qe)
            25 -> u0_2.a(target as u0_2)
            26 -> u2_2.b_2.a(target as List<*>)
            27 -> ub.a(target as ub)
            28 -> v4_2.a(target as v4_2)
            else -> we.a(target as we)
        }
    }
}
