/*
 * Once the remote config component is ready, loops forever awaiting the application's lpr task. A
 * success resets the backoff count, updates the lpr state and waits 10801024 ms before the next
 * round. A failure waits for the next delay of an exponential backoff built from 1024 ms and two
 * hours.
 */
package pl.bralavia.funnyweather.support

import config.ConfigSource
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import pl.bralavia.funnyweather.asyncinit.AsyncInitManager
import app.util4.Backoff
import app.util4.BackoffType

class RemoteConfigRefresher(
    private val application: LApplication,
) {
    /**
     * Zero, so the initial delay is skipped.
     */
    private val delayMillis: Long = 0L
    private val workName: String = "PuFromVndng-refresher"

    suspend fun run() {
        if (delayMillis > 0) delay(delayMillis)
        val nextTime = Backoff(
            BackoffType.EXPONENTIAL,
            1024L,
            TimeUnit.HOURS.toMillis(2),
        )
        AsyncInitManager.awaitComponent(ConfigSource.REMOTE_CONFIG)
        while (true) {
            val result = application.lprTask.await()
            if (result.isSuccess) {
                nextTime.count = 0
                application.readAndUpdateLprState(
                    null,
                    result,
                    LApplication.createPurchaseParam(application, workName),
                )
                delay(10801024L)
            } else {
                delay(nextTime.nextDelay())
            }
        }
    }
}
