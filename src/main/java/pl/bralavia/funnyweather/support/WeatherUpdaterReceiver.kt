/*
 * Receives a broadcast that starts a weather sync, rebuilds the sync Arguments from the bundled
 * extras, and then either runs the sync at once or hands it to the scheduler. Intents with any
 * other action are ignored, and a missing args bundle is reported and dropped. When the
 * alternative syncing preference is on, goAsync keeps the broadcast open while WeatherUpdateLambda
 * runs on the worker's handler dispatcher inside the application scope. Otherwise
 * WeatherSyncScheduler queues a one-time sync.
 */
package pl.bralavia.funnyweather.support

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import extensions.restoreEnum
import kotlinx.coroutines.launch
import app.log.Logger2
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.update.Arguments
import pl.bralavia.funnyweather.update.SyncType
import app.prefs.BooleanPreference

class WeatherUpdaterReceiver : BroadcastReceiver() {

    companion object {

        @JvmField
        val helper = WeatherUiUtils
    }

    override fun onReceive(context: Context, intent: Intent) {
        if ("pl.bralavia.funnyweather.action.WeatherUpdaterReceiver.start_WUS" != intent.action) {
            return
        }
        val args: Bundle? = intent
            .getBundleExtra("pl.bralavia.funnyweather.extra.WeatherUpdaterReceiver.args")
        if (args == null) {
            Logger2.reportException(false, IllegalArgumentException("No WUS args"))
            return
        }

        // The sync type, location source and location are stored as enum entries under the keys
        // act, src and loc, and each is restored against its enum's entry list.
        val type = args.restoreEnum<SyncType>(
            "act",
            SyncType.entries
        )
        val source = args.restoreEnum<LocationInfo>(
            "src",
            LocationInfo.entries
        )
        val loc = args.restoreEnum<Location2>(
            "loc",
            Location2.entries
        )

        // uid is required, so a bundle without it throws a NullPointerException here. The two
        // booleans read as false when absent.
        val wus_args = Arguments(
            type,
            source,
            loc,
            args.getString("uid")!!,
            args.getBoolean("ctA"),
            args.getBoolean("mor"),
        )

        val appScope = LApplication.instance
        if (BooleanPreference.ALTERNATIVE_SYNCING_METHOD.get(appScope)) {
            Logger2.info(
                "WeatherUpdaterReceiver",
                "onReceive: executing (alt) sync from " + source
            )
            // goAsync must be called inside onReceive. The PendingResult it returns goes to
            // WeatherUpdateLambda together with the arguments.
            val pendingResult = goAsync()
            appScope.scope.launch(WeatherUpdaterWorker.dispatcher) {
                WeatherUpdateLambda(wus_args, pendingResult)(this)
            }
        } else {
            Logger2.info(
                "WeatherUpdaterReceiver",
                "onReceive: requesting sync from " + source
            )
            WeatherSyncScheduler.requestOneTimeSync(context, wus_args)
        }
    }

}
