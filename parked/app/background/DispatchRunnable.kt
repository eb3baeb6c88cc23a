/*
 * Runs one of many unrelated actions on its run call, chosen by the integer kind and fed from
 * three untyped slots fixed at construction. The constructor only stores the values, and run casts
 * and forwards them. Its branches chain a task onto an executor, send or set up performance
 * metrics, finish a worker and notify listeners, forward ad and view callbacks, show toasts, and
 * place a map marker. No state is kept between calls, so running the same instance again repeats
 * the action.
 */
package app.background

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Handler
import android.os.RemoteException
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.A0_2
import androidx.fragment.app.E_2
import androidx.fragment.app.F0_2
import androidx.fragment.app.P_2
import androidx.fragment.app.t0_2
import androidx.fragment.app.y0_2

import callables.DispatchCallable
import consent.ConsentResult
import app.util4.BackgroundExecutor
import app.futures.CallbackFuture
import app.futures.CompletionListener
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.GaugeMetric as DeviceInfo
import com.google.firebase.perf.v1.NetworkRequestMetric as NetworkInfo
import com.google.firebase.perf.v1.TraceMetric as PerfSession2
import reporting.ErrorReporter
import tasks.CallbackTask
import com.google.firebase.perf.transport.TransportManager as RequestSender
import app.util2.AppUtils2
import app.util2.ToastLength
import work.Logger2
import workimpl.WorkerRegistry
import workimpl.WorkerWrapper

import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.gauges.GaugeManager
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.controllers.a_2
import com.inmobi.ads.controllers.e_2
import com.inmobi.commons.core.configs.AdConfig
import com.inmobi.media.a9
import com.inmobi.media.fd
import com.inmobi.media.gf
import com.inmobi.media.i7_2
import com.inmobi.media.i9
import com.inmobi.media.id
import com.inmobi.media.k2_2
import com.inmobi.media.k6_2
import com.inmobi.media.m2_2
import com.inmobi.media.rb
import com.inmobi.media.ub
import com.inmobi.unifiedId.InMobiUnifiedIdInterface

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future

import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

import org.json.JSONObject

import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationFetchCallback
import pl.bralavia.funnyweather.RegexHolder
import pl.bralavia.funnyweather.support.AboutActivity
import pl.bralavia.funnyweather.support.PlacePickerActivity
import pl.bralavia.funnyweather.llocation.LLocation

/**
 * A single Runnable serving many actions. What target, first and second hold depends on kind, and
 * each branch casts them unchecked, so a mismatched kind throws ClassCastException when run, not
 * when built.
 * (The app's own roles of kinds 5, 21, 23, 24, 25 and 27 live in IdeaVoteRunnable, PlaceSearchRunnable,
 * NamedWorkRunnable, PhrasesBatchRunnable, PlacePickedRunnable and UniqueWorkEnqueuer.)
 */
class DispatchRunnable : Runnable {
    /**
     * Selects the branch in run. The constructor accepts any value, and a kind without its own
     * branch is not rejected.
     */
    @JvmField
    val kind: Int
    /**
     * Only kind 15 casts to nullable types, so in any other branch a null in a slot that branch
     * reads throws when run.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val target: Any?

    constructor(target: Any?, first: Any?, second: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.first = first
        this.second = second
    }

    /**
     * Nothing is returned, and a failed cast or call propagates to the thread running this, except
     * in kind 0, where failures inside the try go to the completion source.
     */
    override fun run() {
        // Any kind without its own branch, including 5, 21, 23, 24, 25 and 27, falls to else. That
        // branch removes the location's primary key through the target editor and its secondary
        // key through the second editor, and commits neither edit.
        when (kind) {
            0 -> {
                // The casts sit before the try, so a wrong slot type throws to the caller rather
                // than failing the completion source.
                val continuation = target as Callable<Task<Any>>
                val executor = first as Executor
                val switcher = second as TaskCompletionSource<Any>

                @Suppress("UNCHECKED_CAST")
                try {
                    // The callable runs on the current thread, and only the handling of its task's
                    // completion is put on the executor.
                    continuation.call()
                        .continueWith(executor, ContinueWithListener(2, switcher))
                } catch (e: Exception) {
                    // Failing the source here keeps anyone waiting on its task from staying
                    // pending when the callable or continueWith throws.
                    switcher.setException(e)
                }
            }
            1 -> {
                // The session manager's gauge set-up for the app start session: the gauge
                // metadata is prepared with the context, and logged only when the session collects
                // gauges.
                val gaugeManager = GaugeManager.getInstance()
                gaugeManager.initializeGaugeMetadataManager(first as Context)
                val session = second as PerfSession
                if (session.isGaugeAndEventCollectionEnabled) {
                    // The state is always FOREGROUND here, whatever state the app is in when this
                    // runs.
                    gaugeManager.logGaugeMetadata(session.sessionId(), ApplicationProcessState.FOREGROUND)
                }
            }
            // 2 to 4 send one metric, wrapped in its own message, for the given app state.
            2 -> (target as RequestSender).log(first as NetworkInfo, second as ApplicationProcessState)
            // The static cast type picks the log overload, so the three kinds differ only in which
            // metric message is sent.
            3 -> (target as RequestSender).log(first as PerfSession2, second as ApplicationProcessState)
            4 -> (target as RequestSender).log(first as DeviceInfo, second as ApplicationProcessState)
            6 -> (target as BiConsumer<String, ConsentResult>).accept(first as String, second as ConsentResult)
            7 -> {
                val registry = target as WorkerRegistry
                // The worker's future is passed in rather than awaited elsewhere, so this branch
                // blocks its thread until the future finishes.
                val future: Future<Boolean> = first as Future<Boolean>
                val worker = second as WorkerWrapper
                // Starts true, so an interrupted or failed wait reports true to the listeners.
                var result = true
                try {
                    result = future.get()
                } catch (e: InterruptedException) {
                    // a failed wait keeps the default result
                } catch (e: ExecutionException) {
                    // a failed wait keeps the default result
                }
                // The lock is held across both the removal and the notifications, so listeners run
                // while it is held.
                synchronized(registry.lock) {
                    val forTask = ErrorReporter.forTask(worker.workSpec)
                    val workSpecId = forTask.workSpecId
                    // Removal happens only if the registry still maps this id to this very worker,
                    // so a newer worker registered under the same id is kept.
                    if (registry.find(workSpecId) == worker) {
                        registry.remove(workSpecId)
                    }
                    Logger2.getInstance()
                    // Every listener gets the same id and result, in list order.
                    for (listener in registry.listeners) {
                        listener.onResult(forTask, result)
                    }
                }
            }
            8 -> a_2.a(target as a_2, first as Function0<Unit>, second as Function1<Any?, Unit>)
            // Unlike kind 8, the first slot here is the second argument, and the target slot is
            // cast to the same type as in kind 8.
            9 -> e_2.r(target as a_2, first as e_2, second as InMobiAdRequestStatus)
            10 -> {
                (target as ViewGroup).endViewTransition(first as View)
                // Runs after endViewTransition, so this call sees the view's transition already
                // ended.
                val manager = second as E_2
                manager.b.Ɋ.b(manager)
            }
            11 -> {
                val p = second as P_2
                val f2 = (target as F0_2).b
                val f1 = (first as F0_2).b
                val transaction: y0_2 = t0_2.Ɋ
                // The flag picks the fragment whose enter transition callback is read: first when
                // true, target when false.
                if (p.n) {
                    f1.getEnterTransitionCallback()
                } else {
                    f2.getEnterTransitionCallback()
                }
            }
            // The slots are passed in reverse order, with the rectangle from second first and the
            // view from first after it.
            12 -> A0_2.i(second as Rect, first as View)
            13 -> {
                val item = first as i9
                val root = second as ViewGroup
                a9.a(target as a9, item, root)
            }
            14 -> fd.b(target as String, first as Map<String, String>, second as id)
            // Both values keep their nullability and pass through unchanged, so either may be
            // null.
            15 -> (target as InMobiUnifiedIdInterface).onFetchCompleted(first as JSONObject?, second as Error?)
            16 -> gf.a(target as AdConfig.WebAssetCacheConfig, first as gf, second as Context)
            17 -> k6_2.a(target as k6_2, first as ub, second as Context)
            18 -> m2_2.b_2.a(target as k2_2, first as m2_2.b_2, second as Handler)
            19 -> rb.a(target as rb, first as i7_2, second as JSONObject)
            20 -> {
                val context = target as Context
                // When no toast is made, the safe call skips show and nothing is displayed.
                AppUtils2.makeToastFromText(context, first as String, second as ToastLength)?.show()
            }
            // The activity itself serves as the context for the toast.
            22 -> AppUtils2.showToastFromText(target as AboutActivity, first as String, second as ToastLength)
            26 -> {
                // The marker is draggable and takes its title from the second slot.
                val markerOptions = MarkerOptions()
                    .position(first as LatLng)
                    .draggable(true)
                    .title(second as String)
                (target as PlacePickerActivity).let { activity ->
                    val map: GoogleMap = activity.googleMap
                    // GoogleMap.addMarker builds an AdvancedMarker or a Marker for the options and
                    // rethrows a RemoteException as RuntimeRemoteException. It may give null.
                    val marker: Marker? = map.addMarker(markerOptions)
                    // Set even when null, so a failed add also drops the activity's previous
                    // marker reference.
                    activity.marker = marker
                    marker?.showInfoWindow()
                }
            }
            else -> (first as Location2).let { locationDatabaseRef ->
                (target as SharedPreferences.Editor).remove(locationDatabaseRef.primaryKey)
                (second as SharedPreferences.Editor).remove(locationDatabaseRef.secondaryKey)
            }
        }
    }
}
