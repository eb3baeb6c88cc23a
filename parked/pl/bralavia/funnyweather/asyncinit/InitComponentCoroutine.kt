/*
 * Suspend function object that runs one component's init step inside a coroutine. It looks up the
 * component's prior init job in AsyncInitManager and fails fast if that job is the caller's own
 * parent job. It returns early when the prior job has completed, and otherwise passes everything
 * to awaitInternal with a readable job label.
 */
package pl.bralavia.funnyweather.asyncinit

import config.ConfigSource
import app.initstate.NotificationPage

import app.util2.PerfTrace

import app.work.Deferred

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class InitComponentCoroutine(
    val component: ConfigSource,
    val parentJob: Job,
    val initializer: NotificationPage,
    val blocking: Boolean,
    val callback: Deferred,
    val lifecycleScope: PerfTrace,
    val restartable: Boolean,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val prevInit = AsyncInitManager.getIfCompleted(component)
        val curJobTag = parentJob[CoroutineName]
        // The label is the job's CoroutineName when one is set, else the job's toString(), and is
        // used in deadlock messages.
        val curJob = curJobTag?.name ?: parentJob.toString()

        // A job waiting on itself could never resume, so this fails before any waiting starts.
        if (parentJob == prevInit) {
            val deadlockMsg = "Job '$curJob' waiting for itself (InitComponent: '$component')"

            throw DeadlockException.AwaitingItself(deadlockMsg)
        }

        // komponent został już zainicjalizowany
        if (prevInit?.isCompleted == true) {
            return
        }

        AsyncInitManager.awaitInternal(
            scope,
            initializer,
            component,
            blocking,
            callback,
            prevInit,
            lifecycleScope,
            parentJob,
            curJob,
            restartable
        )
    }
}
