package app.callbacks

import android.os.SystemClock
import app.log.Logger2
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import pl.bralavia.funnyweather.FetchTrigger
import pl.bralavia.funnyweather.RemoteConfigHandler

/**
 * End of a remote config fetch. A fetch asked for by a cloud message ([fetchOnly]) only fetched
 * the values: it is stamped as the last cloud fetch and the values are activated here. Either way
 * [RemoteConfigHandler.listener] hears of new values.
 */
class FetchCompleteListener(
    private val fetchOnly: Boolean,
    private val trigger: FetchTrigger,
) : OnCompleteListener<Any?> {

    override fun onComplete(task: Task<Any?>) {
        if (!task.isSuccessful) {
            Logger2.info("RemoteConfigHandler", "fetch ($trigger) failed: ${task.exception}")
            return
        }
        if (fetchOnly) {
            RemoteConfigHandler.lastCloudFetchTime = SystemClock.elapsedRealtime()
            RemoteConfigHandler.remoteConfig.activate().addOnSuccessListener { changed ->
                if (changed) RemoteConfigHandler.listener?.invoke()
            }
        } else if (task.result == true) {
            // fetchAndActivate answers true when newly fetched values were activated.
            RemoteConfigHandler.listener?.invoke()
        }
    }
}
