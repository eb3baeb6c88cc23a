/*
 * Runs LifecycleScopes.collect on the task scope with a FlowCollectLambda holding the sender, a
 * null and the callback.
 */
package pl.bralavia.funnyweather

import tasks.TaskScope
import lifecycle.LifecycleScopes

class RetryingSuspendLambda(
    private val coroutineScope: TaskScope,
    private val onStartEvent: FeedbackSender,
    private val onStartaCallback: ErrorCallback
){

    suspend fun invokeSuspend() {
        LifecycleScopes.collect(coroutineScope, FlowCollectLambda(onStartEvent, null, onStartaCallback))
    }

}
