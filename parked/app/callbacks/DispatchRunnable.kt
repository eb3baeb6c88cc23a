/*
 * Runs one of many unrelated callbacks chosen by kind, with target and argument as its only
 * inputs, so each instance's work is fixed when it is built. Kinds 0 to 11 hand the two values to
 * static helpers on other types. The other kinds do the work inline: they compose an error on a
 * text input, pass a value to listeners, complete futures and task sources, delete a file or apply
 * preference editors. Any kind without its own branch, such as 18 to 22 or anything above 28,
 * reaches the else branch and is treated as a ValueHolder update.
 */
package app.callbacks

import android.app.ApplicationExitInfo
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.work.impl.utils.futures.A_2
import androidx.work.impl.utils.futures.J_2
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.measurement.internal.t_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.libraries.places.api.model.Place
import com.google.android.material.datepicker.H_2
import com.google.android.material.datepicker.i
import com.google.common.util.concurrent.D_2
import com.inmobi.media.g2
import com.inmobi.media.n8
import com.inmobi.media.n9
import com.inmobi.media.o9
import com.inmobi.media.q2
import com.inmobi.media.r6_2
import com.inmobi.media.t9
import com.inmobi.media.u0_2
import com.inmobi.media.u6_2
import com.inmobi.media.ub
import com.inmobi.media.v8
import com.inmobi.media.w3_2
import com.inmobi.media.x9
import com.inmobi.media.y0_2
import com.inmobi.media.ye
import com.inmobi.sdk.SdkInitializationListener
import navigation.BackDispatcher
import navigation.TaskScope
import work.WorkSpecRunner
import app.listeners.ListenerResult
import trackers.ListenerOwner
import controllers.Listener
import providers.DeferredProvider
import providers.ValueHolder
import widget.WidgetTask
import results.CleanupResultRetry
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.RegexHolder
import pl.bralavia.funnyweather.llocation.LLocation
import pl.bralavia.funnyweather.support.PlacePickerActivity
import reporting.ErrorReporter
import java.io.File
import java.util.Date
import java.util.EnumMap
import java.util.concurrent.ExecutionException

/**
 * kind picks a branch below; target and argument are cast to the types that branch expects, so a
 * mismatch throws ClassCastException.
 * (The app's own roles of kinds 18 to 22 live in DnsLookupRunnable, ScreenshotShareTask,
 * PlaceSearchCallback and PersistentNotificationPoster.)
 */
class DispatchRunnable(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> n8.a(target as n8, argument as ye)
            1 -> q2.a(target as q2, argument as ViewGroup)
            2 -> r6_2.a(target as r6_2, argument as t9)
            3 -> u0_2.a(target as u0_2, argument as ApplicationExitInfo)
            4 -> u6_2.a(target as u6_2, argument as g2)
            5 -> ub.a(target as ub, argument as String)
            // target goes through uncast, so any value or null reaches v8.a; only argument must be
            // a v8.
            6 -> v8.a(target, argument as v8)

            // Kinds 7, 8 and 9 call different w3_2.a overloads, chosen by the static type of
            // target (a Map, a WindowInsets or an Int), each with argument as the Context.
            7 -> w3_2.a(
                (target as Map<*, *>),
                argument as Context
            )

            8 -> w3_2.a(target as WindowInsets, argument as Context)
            9 ->
                w3_2.a(
                    (target as Int),
                    argument as Context
                )

            10 -> x9.a(
                target as n9,
                argument as o9
            )

            // The order is swapped here: target is the Context and goes first, and argument is the
            // y0_2.c.
            11 -> y0_2.c.a(target as Context, argument as y0_2.c)
            12 -> {
                val cal = target as H_2
                val textInput = cal.a
                val calCntx = textInput.context
                // The error text has three lines: this string as it is, the next one formatted
                // with the argument, and the last formatted with cal.c applied to the Date built
                // from i.g(). Spaces inside the two inserted values become no-break spaces, so a
                // value such as "a b" is not split across lines when the text wraps.
                val error = calCntx.getString(2131952224)
                val date = String.format(
                    calCntx.getString(2131952226),
                    (argument as String).replace(' ', '\u00a0')
                )
                val str = calCntx.getString(2131952225)
                val formatString = String.format(
                    str,
                    cal.c.format(Date(i.g().timeInMillis))
                        .replace(' ', '\u00a0')
                )
                textInput.setError("$error\n$date\n$formatString")
                cal.Ɋ()
            }

            13 -> {
                val r = target as TaskScope
                val backInvoked = argument as BackDispatcher
                TaskScope.addObserverForBackInvoker(r, backInvoked)
            }

            // The init result: no message is success, a message is the failure reason.
            14 -> (target as SdkInitializationListener).onInitializationComplete((argument as String?)?.let { Error(it) })
            15 -> {
                @Suppress("UNCHECKED_CAST")
                val wrappers = target as List<Listener>
                val listOwner = argument as ListenerOwner
                // value is read anew for each listener, in list order, and an empty list notifies
                // no one.
                for (wrapper in wrappers) wrapper.onChanged(listOwner.value)
            }

            16 -> {
                val spec = target as WorkSpecRunner
                val setFuture = argument as J_2
                // When spec.future.a is an A_2, setFuture is cancelled with interruption allowed;
                // otherwise it is handed the worker's foregroundInfoAsync future through r.
                if (spec.future.a !is A_2) {
                    val job = spec.worker.foregroundInfoAsync
                    setFuture.r(job)
                } else {
                    setFuture.cancel(true)
                }
            }

            17 -> completeInnerFuture()
            23 -> {
                val map = target as EnumMap<*, *>
                // An EnumMap iterates in enum declaration order, so callbacks fire in that order;
                // a key with no callback in argument gets null from getOrDefault and is skipped.
                for ((key, value) in map.entries) {
                    @Suppress("UNCHECKED_CAST")
                    val callback = (argument as Map<Any?, Any?>).getOrDefault(key as Enum<*>, null)
                        as Function1<Any?, Any?>?
                    callback?.invoke(value)
                }
            }

            24 -> {
                val locale = argument as Location2
                // The removed file is named after locale.name inside the target directory; delete
                // returns false for a missing file and that result is not checked, so nothing
                // happens then.
                File(target as File, locale.name)
                    .delete()
            }

            25 -> {
                val wloc = target as SharedPreferences.Editor
                val active = argument as SharedPreferences.Editor
                // target is applied before argument; apply updates memory at once and writes to
                // disk in the background, so neither call waits.
                wloc.apply()
                active.apply()
            }

            26 -> {
                val notices = target as t_2
                val action = argument as Intent
                notices.Ɋ(action)
            }

            27 -> {
                @Suppress("UNCHECKED_CAST")
                val tcs = argument as TaskCompletionSource<Any?>
                val task = target as WidgetTask
                // tcs receives either the computed value or the thrown Exception, so its task
                // finishes unless compute throws an Error, which escapes run.
                try {
                    val taskResult = task.compute()
                    tcs.setResult(taskResult)
                } catch (e: Exception) {
                    tcs.setException(e)
                }
            }

            28 -> provide2()
            else -> {
                val owner = target as ValueHolder
                val wrapper = argument as ListenerResult
                // Locking on owner keeps the null check and the add together, so values cannot
                // change between them through other code that also locks owner.
                synchronized(owner) {
                    // Queue the provider until the value set exists
                    if (owner.values == null) {
                        owner.pending.add(wrapper)
                    } else {
                        owner.values.add(wrapper.get())
                    }
                }
            }
        }
    }

    /**
     * Under the lock held in worker.b, worker.c picks the path: when it is set, worker.d receives
     * a CleanupResultRetry through p; otherwise it receives the inner future through r.
     */
    private fun completeInnerFuture() {
        val worker = target as ConstraintTrackingWorker
        val inner = argument as D_2
        val stateLock = worker.b
        synchronized(stateLock) {
            if (worker.c)
                worker.d.p(CleanupResultRetry())
            else
                worker.d.r(inner)
        }
    }

    /**
     * This works once per holder, and any later call finds value no longer UNSET and throws.
     * Taking and clearing the handler and storing the value happen under one lock, so the handler
     * is handed out once.
     */
    private fun provide2() {
        val holder = target as DeferredProvider
        val wrapper = argument as ListenerResult
        if (holder.value !== DeferredProvider.UNSET)
            throw IllegalStateException("provide() can be called only once.")
        val handler = synchronized(holder) {
            val eh = (holder.handler)
            holder.handler = null
            holder.value = wrapper
            eh
        }
        // The handler runs after the lock is released, so its code does not run while holding
        // holder's monitor.
        handler.onResult(wrapper)
    }
}
