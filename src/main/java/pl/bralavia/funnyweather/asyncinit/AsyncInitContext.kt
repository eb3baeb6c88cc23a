/*
 * Coroutine context element that tracks which thread is running a component's async init. Each
 * time the coroutine resumes on a thread, it tags the thread name, records the thread and job in
 * AsyncInitManager, and moves a SUSPENDED state to RUNNING. Each time it leaves, it restores the
 * name and clears the job. Unless the state is below RUNNING, it also drops the thread and marks
 * the state SUSPENDED.
 */
package pl.bralavia.funnyweather.asyncinit

import config.ConfigSource

import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.job

import android.os.Looper

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

internal class AsyncInitContext(private val component: ConfigSource) : AbstractCoroutineContextElement(KEY),
    ThreadContextElement<String> {
    companion object KEY : CoroutineContext.Key<AsyncInitContext>

    override fun restoreThreadContext(context: CoroutineContext, oldState: String) {
        Thread.currentThread().name = oldState
        // The thread leaves the init coroutine in every state, a finished (DONE) one too.
        AsyncInitManager.currentJob.remove()

        val data = AsyncInitManager.states[component]

        if (data != null) {
            if (data.state < InitState.RUNNING) {
                return
            }

            data.thread = null
            data.state = InitState.SUSPENDED
        }
    }

    override fun updateThreadContext(context: CoroutineContext): String {
        // The main-looper check throws before anything is renamed or recorded, so a rejected
        // resume leaves no state behind.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw DeadlockException.MainThreadDetected(
                "Async init must not switch to main thread (component $component)!"
            )
        }

        val currentThread = Thread.currentThread()
        val oldName = currentThread.name
        currentThread.name = "$oldName: AsyncInitManager@$component"

        val data = AsyncInitManager.states[component]

        if (data != null) {
            data.thread = currentThread
            if (data.state == InitState.SUSPENDED) {
                data.state = InitState.RUNNING
            }
        }

        AsyncInitManager.currentJob.set(context.job)
        // Kotlin passes this old name back to restoreThreadContext as oldState.
        return oldName
    }
}
