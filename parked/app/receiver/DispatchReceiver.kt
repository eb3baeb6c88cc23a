/*
 * Routes each broadcast to one of several handlers, chosen by the constructor's kind, with target
 * holding the object that handler acts on. Kind 0 passes the intent on to registered receivers
 * whose filters match its action. Kind 1 tracks user-present and screen-off, and kinds 2 and 3
 * forward to the target. Kind 4 rebuilds an install session state from the "session_state" bundle,
 * then either queues split-file work on an installer or notifies listeners. The else branch, once
 * the target's check passes, calls FirebaseMessaging.a, unregisters this receiver and clears
 * target; registerConnectivity registers it for connectivity changes and needs a non-null target.
 */
package app.receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import app.core.ReauthContinuation
import app.events.IntentListener
import app.ingest.SplitFileInstaller
import app.logging.TaggedLogger
import app.splitcompat.SplitCompatState
import app.splitinstall.InstallerRegistry
import app.splitinstall.SessionListenerRegistry
import app.splitinstall.SessionState
import app.tasks.DispatchRunnable
import com.google.android.gms.ads.internal.util.zzci
import com.google.android.gms.ads.internal.util.zzt
import com.google.android.gms.measurement.internal.x_2
import com.google.firebase.messaging.FirebaseMessaging
import weather.icons.WeatherIconBase
import java.util.ArrayList

/**
 * kind is fixed and selects the branch in onReceive, while target is cast to a different type per
 * kind, so a mismatched pair throws ClassCastException on the first broadcast. target is mutable
 * so the else branch can clear it.
 */
class DispatchReceiver(
    val kind: Int,
    var target: Any?
) : BroadcastReceiver() {

    /**
     * Kind 6 has no branch of its own and lands in else, which does nothing while target stays
     * null.
     */
    constructor() : this(6, null)

    override fun onReceive(context: Context, intent: Intent) {

        when (kind) {
            0 -> {
                val zzci = target as zzci
                synchronized(zzci) {
                    // Matching receivers are collected first and invoked afterwards, so each runs
                    // after the scan of zzci.a ends but still inside the lock on zzci.
                    val arrayList = ArrayList<BroadcastReceiver>()
                    for ((key, value) in zzci.a) {
                        if ((value as IntentFilter).hasAction(intent.action)) {
                            arrayList.add(key as BroadcastReceiver)
                        }
                    }
                    val size = arrayList.size
                    for (index in 0 until size) {
                        arrayList[index].onReceive(context, intent)
                    }
                }
            }
            1 -> {
                // Only these two actions change d, and any other action leaves it as it was.
                val userPresent = "android.intent.action.USER_PRESENT" == intent.action
                val zzt = target as zzt
                if (userPresent) {
                    zzt.d = true
                } else if ("android.intent.action.SCREEN_OFF" == intent.action) {
                    zzt.d = false
                }
            }
            2 -> {
                (target as WeatherIconBase).onPause()
            }
            3 -> {
                (target as IntentListener).onIntent(intent)
            }
            4 -> {
                var sessionManager = target as SessionListenerRegistry
                val bundleExtra: Bundle? = intent.getBundleExtra("session_state")

                // A broadcast without this bundle is ignored; keys missing inside it fall back to
                // Bundle defaults such as 0 or null.
                if (bundleExtra != null) {
                    val status = bundleExtra.getInt("status")
                    val splitFileIntents: ArrayList<Intent>? = bundleExtra.getParcelableArrayList("split_file_intents")
                    var state: SessionState
                    state = SessionState(

                        bundleExtra.getInt("session_id"),
                        status,
                        bundleExtra.getInt("error_code"),
                        bundleExtra.getLong("bytes_downloaded"),
                        bundleExtra.getLong("total_bytes_to_download"),
                        bundleExtra.getStringArrayList("module_names"),
                        bundleExtra.getStringArrayList("languages"),
                        bundleExtra.getParcelable<PendingIntent>("user_confirmation_intent"),
                        splitFileIntents

                    )
                    val objArray = arrayOf<Any>(state)

                    val logger = sessionManager.logger
                    if (Log.isLoggable("PlayCore", 3)) TaggedLogger.log(logger.tag, "ListenerRegistryBroadcastReceiver.onReceive: %s", objArray)

                    // When no installer is registered, a status of 3 goes to notifyListeners like
                    // any other status.
                    val installer = InstallerRegistry.current.get() as SplitFileInstaller?
                    if (status == 3 && installer != null) {
                        // Hand the split file intents to the installer on its executor
                        val task = ReauthContinuation(sessionManager, state, intent, context, false)
                        // The check comes after the continuation is built but before anything is
                        // scheduled, so without SplitCompat state nothing reaches the executor.
                        if (SplitCompatState.instance.get() == null) {
                            throw IllegalStateException("Ingestion should only be called in SplitCompat mode.")
                        }
                        val ingestion = DispatchRunnable(installer, splitFileIntents, task, 15)
                        // The work runs asynchronously and the method returns at once, so
                        // listeners are not notified here for this path.
                        installer.executor.execute(ingestion)
                        return
                    }

                    // Reached for every status except 3, and for 3 only when no installer is
                    // registered.
                    sessionManager.notifyListeners(state)
                }
            }
            else -> {
                var task = target as x_2?
                if (task != null) {
                    // Until this check is true the receiver stays registered and each broadcast is
                    // a no-op.
                    if (task.Ɋ()) {
                        if (!Log.isLoggable("FirebaseMessaging", 3)) {
                            if (Build.VERSION.SDK_INT == 23) {
                                Log.isLoggable("FirebaseMessaging", 3)
                            }
                        }


                        task = target as x_2
                        FirebaseMessaging.a(task, 0)
                        (target as x_2).let {
                            ((it.d) as FirebaseMessaging).a.unregisterReceiver(this)
                        }
                        // With target cleared, later deliveries to this instance do nothing in the
                        // else branch.
                        target = null
                    }
                }
            }
        }
    }




    fun registerConnectivity() {
        if (!Log.isLoggable("FirebaseMessaging", 3) && Build.VERSION.SDK_INT == 23) {
            Log.isLoggable("FirebaseMessaging", 3)
        }
        // The receiver is registered on the same Context, taken from the FirebaseMessaging in
        // target's d, that the else branch later unregisters it from.
        val intentFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
        (target as x_2).let {
            (it.d as FirebaseMessaging).a.registerReceiver(this, intentFilter)
        }
    }
}
