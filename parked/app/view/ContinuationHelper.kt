/*
 * Suspends only when the repository cache lacks the request, handing the continuation to an
 * observed TaskRunnable, then collects that task as a Payload.
 */
package app.view

import app.data.DataSource
import app.data.Payload
import app.data.Repository
import app.data.Request
import app.task.TaskRunnable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

object ContinuationHelper {
    @JvmStatic
    suspend fun awaitAndCollect(dataSource: DataSource, request: Request) {
        val repo = dataSource as Repository
        if (!repo.cache.isCached(request)) {
            // The task is created inside the suspend block, so a Ref carries it out for
            // collection.
            val ref = Ref.ObjectRef<TaskRunnable>()
            suspendCancellableCoroutine<Unit> { cont ->
                val payload = TaskRunnable(5, request, cont)
                ref.element = payload
                dataSource.observe(payload)
            }
            dataSource.collect(ref.element as Payload)
        }
    }
}
