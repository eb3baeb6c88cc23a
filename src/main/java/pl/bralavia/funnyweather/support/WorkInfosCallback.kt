package pl.bralavia.funnyweather.support

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.log.Logger2
import com.google.common.util.concurrent.ListenableFuture
import pl.bralavia.funnyweather.update.Arguments
import java.util.concurrent.ExecutionException

/**
 * Second half of [PeriodicWorkScheduler] when the presync is not recalibrated: the presync works are enqueued
 * only when no live (not finished) periodic presync work exists yet, so a reschedule does not restart a
 * running 24-hour cycle. A failed query counts as "none found".
 */
class WorkInfosCallback(
    private val workInfos: ListenableFuture<List<WorkInfo>>,
    private val presyncTime: Long,
    private val notificationTime: Long,
    private val args: Arguments,
    private val flexMillis: Long,
    private val delayMillis: Long,
    private val periodicWorkName: String,
    private val workManager: WorkManager,
    private val repeatingRequest: PeriodicWorkRequest,
    private val oneTimeWorkName: String,
    private val oneTimeRequest: OneTimeWorkRequest,
) : Runnable {

    override fun run() {
        val infos = try {
            workInfos.get()
        } catch (e: ExecutionException) {
            Logger2.warn(TAG, "presync query failed: $periodicWorkName", e)
            emptyList()
        } catch (e: InterruptedException) {
            Logger2.warn(TAG, "presync query interrupted: $periodicWorkName", e)
            emptyList()
        }
        if (infos.any { !it.state.isFinished }) {
            Logger2.debug(TAG, "presync already scheduled: $periodicWorkName")
            return
        }
        Logger2.debug(
            TAG,
            "scheduling presync $periodicWorkName at $presyncTime (notification $notificationTime, " +
                "delay $delayMillis ms, flex $flexMillis ms), args: $args",
        )
        workManager.enqueueUniquePeriodicWork(periodicWorkName, ExistingPeriodicWorkPolicy.UPDATE, repeatingRequest)
        workManager.enqueueUniqueWork(oneTimeWorkName, ExistingWorkPolicy.REPLACE, oneTimeRequest)
    }

    private companion object {
        const val TAG = "WeatherUpdaterWorker"
    }
}
