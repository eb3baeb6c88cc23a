package app.background

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Enqueues [request] as unique work [name]; run on the main thread. Work already queued under the
 * name is kept and the new request is appended after it (or replaces it once that one failed).
 */
class UniqueWorkEnqueuer(
    private val context: Context,
    private val name: String,
    private val request: OneTimeWorkRequest
) : Runnable {

    override fun run() {
        WorkManager.getInstance(context).enqueueUniqueWork(name, ExistingWorkPolicy.APPEND_OR_REPLACE, request)
    }
}
