package pl.bralavia.funnyweather.asyncinit

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import pl.bralavia.funnyweather.anr.StackTraceChainLink
import util.Stopwatch

/** Limit of a blocking wait; [watcher] receives the job that captures the stuck state. */
class AwaitTimeout(
    val millis: Long,
    val stopwatch: Stopwatch,
    val watcher: CompletableDeferred<Deferred<StackTraceChainLink>>,
)
