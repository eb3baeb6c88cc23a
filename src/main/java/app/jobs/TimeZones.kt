package app.jobs

import android.content.Context
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.support.WeatherSyncScheduler
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.SyncType

/** Entry points the UI uses to start weather work (one-time WorkManager requests). */
object TimeZones {

    /** Queues the given weather work. */
    @JvmStatic
    fun enqueue(context: Context, args: Arguments) {
        WeatherSyncScheduler.requestOneTimeSync(context, args)
    }

    /** Queues a sync of [location] after something that blocked it (permission, settings) was fixed. */
    @JvmStatic
    fun requestRefresh(context: Context, source: LocationInfo, location: Location2) {
        enqueue(context, Arguments(SyncType.SYNC, source, location))
    }

    /** Queues a sync of [location] asked for by [source]. */
    @JvmStatic
    fun requestUpdate(context: Context, source: LocationInfo, location: Location2) {
        enqueue(context, Arguments(SyncType.SYNC, source, location))
    }
}
