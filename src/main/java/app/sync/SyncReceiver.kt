package app.sync

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.IntentCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.weatherservicebroker.UpdateResult

/**
 * The in-process broker between weather syncs and the screens ("WeatherServiceBroker"). Syncs
 * register here and broadcast their [UpdateResult] locally; the broker hands every result to its
 * [WeatherListener]s on the main thread.
 */
class SyncReceiver private constructor(context: Context) {
    val localBroadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)

    /** Syncs by uuid that have not delivered their result yet. */
    val syncStates: MutableMap<String?, SyncState> = Collections.synchronizedMap(HashMap())

    /** The name the updater uses for [syncStates]. */
    val pendingRequests: MutableMap<String?, SyncState> get() = syncStates

    private val listeners = CopyOnWriteArrayList<WeatherListener>()

    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = IntentCompat.getParcelableExtra(intent, EXTRA_RESULT, UpdateResult::class.java) ?: return
            dispatch(result)
        }
    }

    init {
        localBroadcastManager.registerReceiver(resultReceiver, IntentFilter(ACTION_DELIVER_RESULT))
    }

    fun addReceiver(listener: WeatherListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeReceiver(listener: WeatherListener) {
        listeners.remove(listener)
    }

    /** Whether a sync that told the listeners it started is still running. */
    fun isUpdating(): Boolean = synchronized(syncStates) { syncStates.values.any { it.notify } }

    /** Tells the listeners that a sync from [source] for [location] is running (a result without weather or error). */
    fun deliverResult(source: LocationInfo, location: Location2) {
        val intent = Intent(ACTION_DELIVER_RESULT)
            .putExtra(EXTRA_RESULT, UpdateResult(null, null, source, location, null))
        localBroadcastManager.sendBroadcast(intent)
    }

    fun notifySyncStarted(source: LocationInfo, location: Location2) = deliverResult(source, location)

    /** Hands [result] to every listener in their order. */
    fun dispatch(result: UpdateResult) {
        for (listener in listeners.sortedWith(naturalOrder())) {
            listener.onWeatherUpdate(result)
        }
    }

    companion object {
        const val ACTION_DELIVER_RESULT = "pl.bralavia.funnyweather.action.WeatherServiceBroker.deliver_result"
        const val EXTRA_RESULT = "pl.bralavia.funnyweather.extra.WeatherServiceBroker.result"

        @Volatile
        @JvmField
        var instance: SyncReceiver? = null

        /**
         * Whether the screen holds fresh weather. Background syncs then run quietly: the listeners
         * are not told that they started.
         */
        @Volatile
        @JvmField
        var registered: Boolean = false

        var dataFresh: Boolean
            get() = registered
            set(value) {
                registered = value
            }

        val isActive: Boolean get() = registered

        val quietMode: Boolean get() = registered

        @JvmStatic
        fun get(context: Context): SyncReceiver =
            instance ?: synchronized(this) {
                instance ?: SyncReceiver(context.applicationContext).also { instance = it }
            }

        @JvmStatic
        fun getInstance(context: Context): SyncReceiver = get(context)
    }
}
