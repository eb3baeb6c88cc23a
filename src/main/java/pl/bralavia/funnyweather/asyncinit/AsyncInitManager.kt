/*
 * Coordinates one-time asynchronous initialisation of each ConfigSource component and lets code
 * wait for it, either from coroutines or from blocking threads. getOrStartInit starts an init
 * coroutine at most once per component, under a mutex, and publishes its Deferred through a
 * per-component CompletableDeferred in jobs; waiters suspend on that until the component is
 * scheduled. Waits go through awaitImpl and awaitInScope. These start a watcher that snapshots the
 * awaited component's thread stack or pending frames once a threshold passes, check for a two-way
 * circular await, and record which jobs are waiting on each component. Blocking waits wrap the
 * same path in runBlocking, are refused on threads where currentJob is set, and log or report slow
 * waits at a level chosen from the wait time.
 */
package pl.bralavia.funnyweather.asyncinit

import android.os.Looper
import android.os.SystemClock
import android.util.Log
import config.ConfigSource
import java.util.StringJoiner
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import kotlin.coroutines.coroutineContext
import kotlin.io.use
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import logging.LogLevel
import reporting.Reporter
import pl.bralavia.funnyweather.BaseApplication
import pl.bralavia.funnyweather.anr.StackTraceChainLink
import pl.bralavia.funnyweather.llog.utils.ThreadBusyException
import app.util2.PerfTrace as TimingSection
import app.log.Logger2
import pl.bralavia.funnyweather.isInBackground
import util.ClockType
import util.Stopwatch
import util.StringJoiners
import util.TimeFormatter

object AsyncInitManager {
    /**
     * The `!!` makes the first access to this object throw if the application holder is still
     * empty at that point.
     */
    private val app = BaseApplication.appHolder.value!!
    private val dispatcher = Dispatchers.Default
    /**
     * Serialises scheduling in getOrStartInit and the snapshot in dumpStateSafely, so two callers
     * cannot both start an init for the same component.
     */
    private val mutex = Mutex()

    /**
     * When this is set on the current thread, awaitBlocking throws and awaitIfPending returns
     * without waiting.
     */
    internal val currentJob = ThreadLocal<Job>()
    /**
     * Capacity size/0.75+1 holds every entry without resizing at the default load factor.
     * Prefilled for every ConfigSource, so the `!!` lookups cannot fail.
     */
    internal val states =
        ConcurrentHashMap<ConfigSource, ComponentState>((ConfigSource.entries.size / 0.75f).toInt() + 1).apply {
            for (c in ConfigSource.entries) put(c, ComponentState())
        }
    /**
     * The outer deferred completes once a component is scheduled, and its value is the init job
     * itself. Waiters await the outer one first, so they can wait for a component that nobody has
     * scheduled yet.
     */
    private val jobs =
        ConcurrentHashMap<ConfigSource, CompletableDeferred<Deferred<Unit>>>((ConfigSource.entries.size / 0.75f).toInt() + 1).apply {
            for (c in ConfigSource.entries) put(c, CompletableDeferred())
        }

    private suspend fun dumpState(): String {
        val msg = StringJoiner("; ", "AsyncInitManager state: {", "}")
        val unScheduled = StringJoiners.create("unscheduled: ", emptyValue = "none")
        val pending = StringJoiners.create("pending: ", emptyValue = "none")
        val terminated = StringJoiners.create("done: ", emptyValue = "none")

        // Puts each component into one bucket. If the outer deferred has not completed, the
        // component is unscheduled, marked "(awaited)" when jobs are already waiting on it. If the
        // init job finished normally, it is done. Any other case, including a cancelled or failed
        // init, counts as pending.
        for ((c, job) in jobs) {
            if (!isPending(job)) {
                unScheduled.add("$c" + (if (c.pending.isEmpty()) "" else " (awaited)"))
                continue
            }
            StringJoiners.append(if (isPending(job.await())) terminated else pending, c)
        }

        StringJoiners.append(StringJoiners.append(StringJoiners.append(msg, unScheduled), pending), terminated)

        return msg.toString()
    }

    suspend fun dumpStateSafely(): String = mutex.withLock { dumpState() }

    // Finds the component whose init job is the given job.
    private suspend fun findAwaitingComponent(thread: Job?): ConfigSource? {
        if (thread == null) return null
        // Only scheduled components are checked, so await returns without suspending. The
        // comparison works because an init coroutine's own Job is the Deferred stored here.
        return jobs.entries.firstOrNull { it.value.isCompleted && it.value.await() == thread }?.key
    }

    private suspend fun reportMissingJob(c: ConfigSource) {
        val e = IllegalStateException("No job for InitComponent: $c; ${dumpState()}")
        // Fails when the application has not been attached yet
        Logger2.app
        Reporter.reportError(e)
    }

    /**
     * Job.isCancelled is also true for a job that failed, so this holds only for a job that
     * completed normally.
     */
    private fun isPending(job: Job): Boolean = job.isCompleted && !job.isCancelled

    private suspend fun runInit(state: ComponentState, c: ConfigSource, initialize: suspend (ConfigSource) -> Unit) {
        // The thread is recorded so that captureStuckState can take its stack trace while the init
        // runs.
        state.thread = Thread.currentThread()
        state.state = InitState.RUNNING
        try {
            initialize(c)
        } catch (e: Throwable) {
            // Every failure, cancellation included, is rethrown wrapped with the component name,
            // so awaiters of the Deferred see it as the cause.
            throw RuntimeException("Unable to init: $c", e)
        } finally {
            // The finally block always marks the component DONE and clears both pending
            // collections, even after a failure.
            state.thread = null
            state.state = InitState.DONE
            state.pending.clear()
            c.pending.clear()
        }
    }

    suspend fun getOrStartInit(c: ConfigSource, coroutineStart: suspend (ConfigSource) -> Unit): Deferred<Unit> =
        mutex.withLock {
            // An existing job is returned whether it succeeded or failed, so a failed init is
            // never restarted here.
            getIfCompleted(c) ?: run {
                val component = states[c]!!
                component.state = InitState.SCHEDULED
                // The start is LAZY so that jobs[c] is completed with the Deferred before the body
                // runs. That lets nested awaits inside the init find their own component through
                // findAwaitingComponent.
                app.scope.async(
                    dispatcher + CoroutineName("AsyncInitManager#${c.tag}") + AsyncInitContext(c),
                    CoroutineStart.LAZY,
                ) {
                    runInit(component, c, coroutineStart)
                }.also {
                    jobs[c]!!.complete(it)
                    it.start()
                }
            }
        }

    fun scheduleInit(id: ConfigSource, coroutineStart: suspend (ConfigSource) -> Unit) {
        // Returns at once; the scheduling itself runs in a separate coroutine on the application
        // scope.
        app.scope.launch(dispatcher) { getOrStartInit(id, coroutineStart) }
    }

    suspend fun await(c: ConfigSource) {
        awaitImpl(c)
    }

    suspend fun await(vararg c: ConfigSource) {
        // Components are awaited one after another in argument order. The first failure stops the
        // rest.
        for (component in c) await(component)
    }

    suspend fun awaitNested(caller: ConfigSource?, init: ConfigSource) {
        val name = "await(${init.tag})"
        if (caller == null) return awaitImpl(init)

        // Pushes a synthetic frame onto the caller's pending stack. A stuck-state snapshot of the
        // caller then shows which component it is waiting for. The frame is popped from the same
        // end in finally.
        val stack = states[caller]!!.pending
        stack.push(StackTraceElement("AsyncInitManager", name, "AsyncInitManager", -1))
        try {
            awaitImpl(init)
        } finally {
            stack.pollFirst()
        }
    }

    suspend fun awaitImpl(
        c: ConfigSource,
        bkg: Boolean = true,
        nested: TimingSection? = null,
        y: AwaitRecord? = null,
        unbounded: Boolean = false,
        s: CompletableDeferred<Deferred<StackTraceChainLink>>? = null,
    ) {
        // Fast path: returns at once if the init job finished normally. A failed or cancelled job
        // falls through, and its later await rethrows.
        if (null != getIfCompleted(c)?.takeIf { it.isCompleted && !it.isCancelled }) return
        val currentCoroutine = coroutineContext.job
        val jobName = currentCoroutine[CoroutineName]?.name ?: currentCoroutine.toString()
        // Blocking waits arrive here with bkg false, nested set to their TimingSection and y set
        // to their record. They reuse the caller's section, and log is false, so this method does
        // not log them itself.
        if (!bkg || nested != null) {
            return coroutineScope {
                awaitInScope(y, c, unbounded, s, null, nested, currentCoroutine, jobName, bkg)
            }
        }
        TimingSection("AsyncInitManager", "await_${c.tag}").use { lifecycle ->
            coroutineScope {
                awaitInScope(y, c, unbounded, s, null, lifecycle, currentCoroutine, jobName, true)
            }
        }
    }

    private suspend fun CoroutineScope.awaitInScope(
        y: AwaitRecord?,
        c: ConfigSource,
        bkg: Boolean,
        s: CompletableDeferred<Deferred<StackTraceChainLink>>?,
        deferred: Deferred<Unit>?,
        lifecycle: TimingSection?,
        current: Job,
        currentName: String,
        log: Boolean,
    ) {
        val startMillis = SystemClock.uptimeMillis()
        val policy = ANRPolicy.NONE
        // The watcher is a child of this scope. It produces a snapshot only if the wait outlasts
        // the threshold.
        val watcher = async { captureStuckState(policy, c, startMillis, bkg) }
        // Hands the watcher to a blocking caller that uses a timeout, so that caller can read the
        // snapshot after timing out.
        s?.complete(watcher)
        // Suspends here until the component has been scheduled, which may be long before its init
        // finishes.
        val job = deferred ?: jobs[c]!!.await()
        lifecycle?.recordSection("wait_for_schedule")
        val awaiting = findAwaitingComponent(current)
        // awaiting.pending holds the jobs waiting for the current component. If c's init job is
        // among them, each is waiting for the other, and this is reported instead of hanging.
        if (awaiting != null && awaiting.pending.contains(job)) {
            watcher.cancel()
            throw DeadlockException.CircularAwait(
                "Current component '$awaiting' (job: $currentName) is waiting for init component '$c', " +
                    "which in turn waits for this job!"
            )
        }
        // Registration lets other waiters detect a cycle through c, and lets dumpState mark
        // unscheduled components as awaited.
        c.pending.add(current)
        try {
            job.await()
        } finally {
            c.pending.remove(current)
        }
        // Returning here leaves the watcher running, and coroutineScope still waits for that child
        // to finish.
        if (!log && y == null) return

        val waited = SystemClock.uptimeMillis() - startMillis
        val inBackground = app.isInBackground
        val logLevel = logLevelFor(waited, false, inBackground, policy)
        // Cancelling an unfinished watcher lets the enclosing coroutineScope end now instead of
        // waiting out its delay. A finished watcher yields its snapshot as the cause for the log
        // entry.
        val link = if (!watcher.isCompleted) {
            watcher.cancel(CancellationException("Cancelling watcher"))
            null
        } else {
            watcher.await()
        }
        if (y != null) {
            y.link = link
        }
        if (log && logLevel != null) {
            logAwait(
                logLevel,
                "await: Job '$currentName' waited for init job: $c for $waited ms.",
                c,
                inBackground,
                link,
            )
        }
    }

    // Waits until the threshold passes, then captures what the awaited component is doing.
    private suspend fun captureStuckState(
        policy: ANRPolicy,
        c: ConfigSource,
        startMillis: Long,
        bkg: Boolean,
    ): StackTraceChainLink {
        val elapsed = SystemClock.uptimeMillis() - startMillis
        // The delay is counted from the wait's start, not from the watcher's launch, and ends one
        // millisecond before the threshold. A negative result becomes zero, so the snapshot is
        // taken immediately.
        val timeout = thresholdMillis(bkg, app.isInBackground, policy) - elapsed - 1L
        delay(timeout.coerceAtLeast(0L))
        val state = states[c]!!
        val thread = state.thread
        // While an init runs, its thread's stack is shown. Otherwise the component's state and its
        // pending frames from awaitNested are shown.
        return if (thread != null) {
            StackTraceChainLink("Thread: ${thread.name} ${time_millis(timeout)}", thread.stackTrace, null)
        } else {
            StackTraceChainLink(
                "Component: $c ${time_millis(timeout)}; state=${state.state}.",
                state.pending.toArray(arrayOfNulls<StackTraceElement>(0)).requireNoNulls(),
                null,
            )
        }
    }

    /**
     * Returns null until the component is scheduled, and returns the init job afterwards. await
     * does not suspend, because the outer deferred has already completed.
     */
    internal suspend fun getIfCompleted(c: ConfigSource): Deferred<Unit>? = jobs[c]!!.takeIf { it.isCompleted }?.await()

    fun awaitComponentBlocking(component: ConfigSource) {
        awaitBlocking(component)
    }

    fun awaitBlocking(cmp: ConfigSource) {
        val job = currentJob.get()
        val name = cmp.tag
        if (job == null) {
            // Off the main thread the wait is neither timed nor treated as blocking. On the main
            // thread it is wrapped in a TimingSection and passes blocking = true, which selects
            // other log thresholds.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                awaitBlockingImpl(cmp, false, null, null)
                return
            }
            TimingSection("AsyncInitManager", "await_blocking_$name").use {
                awaitBlockingImpl(cmp, true, it, null)
            }
            return
        }
        val jobName = job[CoroutineName]?.name ?: job.toString()
        throw DeadlockException.IllegalAwaitBlocking(
            "awaitBlocking($name) must not be called from coroutine (job: $jobName)"
        )
    }

    private fun awaitBlockingLoop(
        c: ConfigSource,
        lifecycle: TimingSection?,
        record: AwaitRecord,
        blocking: Boolean,
        timeout: AwaitTimeout?,
    ) {
        // Thread.interrupted also clears the flag, so a leftover interrupt is reported once and
        // does not abort runBlocking.
        if (Thread.interrupted()) {
            logInterrupted(c, null)
        }
        try {
            runBlocking {
                if (timeout == null) {
                    awaitImpl(c, false, lifecycle, record, blocking)
                } else {
                    withTimeout(timeout.millis) {
                        awaitImpl(c, false, lifecycle, record, blocking, timeout.watcher)
                    }
                }
            }
        } catch (e: InterruptedException) {
            // An interrupt does not end the wait. It is reported and the wait restarts with the
            // same record and timeout, one level deeper in recursion for each interrupt.
            logInterrupted(c, e)
            awaitBlockingLoop(c, lifecycle, record, blocking, timeout)
        }
    }

    private fun awaitBlockingImpl(c: ConfigSource, blocking: Boolean, lifecycle: TimingSection?, timeoutMillis: Long?) {
        val startMillis = SystemClock.uptimeMillis()
        var link: StackTraceChainLink? = null
        val timeout = if (timeoutMillis != null) {
            AwaitTimeout(timeoutMillis, Stopwatch(startMillis, ClockType.UPTIME), CompletableDeferred())
        } else {
            null
        }
        val policy = ANRPolicy.NONE
        val record = AwaitRecord(startMillis)
        // Only cancellation is caught here, and a withTimeout expiry arrives as one. Any other
        // failure, such as an init error or a circular await, propagates without being logged.
        var cause: RuntimeException? = try {
            awaitBlockingLoop(c, lifecycle, record, blocking, timeout)
            null
        } catch (e: CancellationException) {
            e
        }
        val waited = SystemClock.uptimeMillis() - startMillis
        val inBackground = app.isInBackground
        // The log level uses this method's own start time, so retries after interrupts count
        // toward the total wait.
        val logLevel = logLevelFor(waited, blocking, inBackground, policy)
        val prefix = if (cause != null) "(cancelled) " else ""
        if (logLevel != null) {
            logAwait(
                logLevel,
                prefix + "await: ${Thread.currentThread()} waited for init job: $c for $waited ms.",
                c,
                inBackground,
                record.link,
            )
        }
        if (timeout != null && cause != null) {
            // A timeout that struck after the watcher was handed over may still have its snapshot.
            // If so, the snapshot becomes the TimeoutException's cause, and the cancellation is
            // kept as a suppressed exception.
            if (isPending(timeout.watcher)) {
                link = runBlocking(CoroutineName("AsyncInitManager.await_blocking_${c.tag}")) {
                    timeout.watcher.await().await()
                }
            }
            val elapsed = timeout.stopwatch.elapsedMillis()
            val error: Throwable = TimeoutException("Waiting for component: $c, timed out after $elapsed")
            if (link != null) {
                error.addSuppressed(cause)
                cause = link
            }
            error.initCause(cause)
            throw error
        }
    }

    // Thresholds are selected by ANRPolicy ordinal.
    private fun thresholdMillis(bkg: Boolean, looped: Boolean, policy: ANRPolicy): Long = when (policy.ordinal) {
        // Wait thresholds in milliseconds. For ordinal 0, a wait with looped false and bkg false
        // gets 2048, with bkg true 256, and with looped true 4096. Ordinal 2 has no limit.
        0 -> if (looped) 0x1000L else {
            if (bkg) 0x100L else 0x800L
        }
        1 -> if (looped) 0x2000L else {
            if (bkg) 0x200L else 0x1000L
        }
        2 -> Long.MAX_VALUE
        else -> throw NoWhenBranchMatchedException()
    }

    /**
     * The tiers run in order: silent, INFO, WARN up to thresholdMillis, ERROR, then REPORT. For
     * ordinal 0 with looped and bkg both false, a wait of 1500 ms is at least 1024 and below 2048,
     * so it logs at WARN. A wait of 9000 ms passes 8192 and is reported.
     */
    private fun logLevelFor(await_millis: Long, bkg: Boolean, looped: Boolean, policy: ANRPolicy): LogLevel? = when {
        await_millis < when (policy.ordinal) {
            0 -> if (looped) 0x400L else {
                if (bkg) 0x10L else 0x80L
            }
            1 -> if (looped) 0x800L else {
                if (bkg) 0x20L else 0x100L
            }
            2 -> Long.MAX_VALUE
            else -> throw NoWhenBranchMatchedException()
        } -> null

        await_millis < when (policy.ordinal) {
            0 -> if (looped) 0x800L else {
                if (bkg) 0x40L else 0x400L
            }
            1 -> if (looped) 0x1000L else {
                if (bkg) 0x80L else 0x800L
            }
            2 -> Long.MAX_VALUE
            else -> throw NoWhenBranchMatchedException()
        } -> LogLevel.INFO

        await_millis < thresholdMillis(bkg, looped, policy) -> LogLevel.WARN

        await_millis < when (policy.ordinal) {
            0 -> if (looped) 0x4000L else {
                if (bkg) 0x400L else 0x2000L
            }
            // Ordinals 1 and 2 never reach REPORT, because their ERROR bound is unlimited.
            1, 2 -> Long.MAX_VALUE
            else -> throw NoWhenBranchMatchedException()
        } -> LogLevel.ERROR

        else -> LogLevel.REPORT
    }

    @Suppress("NOTHING_TO_INLINE")
    private inline fun time_millis(fromUptimeMillis: Long) = "(state at the instant the timeout ${
        TimeFormatter.format(fromUptimeMillis)
    } passed)"

    private fun logInterrupted(c: ConfigSource, e: InterruptedException?) {
        // "before" marks an interrupt flag found before the wait started. An interrupt thrown
        // during the wait leaves the word empty.
        val moment = if (e == null) "before" else ""
        val thread = Thread.currentThread()
        Reporter.report(
            false,
            IllegalStateException("Interrupted $moment waiting for init component: $c, on thread: $thread", e),
        )
    }

    private fun logAwait(logLevel: LogLevel, msg: String, c: ConfigSource, bkg: Boolean, instCause: StackTraceChainLink?) {
        // Only levels whose ordinal is 4 or higher get a ThreadBusyException carrying the
        // stuck-state snapshot as its cause.
        val cause = if (logLevel.ordinal < 4) null else ThreadBusyException(
            "AsyncInitManager: $msg; bkg: $bkg",
            instCause,
        )
        // LLOG entries go straight to android.util.Log instead of Reporter.
        // Log.getStackTraceString returns an empty string for a null cause.
        if (c === ConfigSource.LLOG) {
            Log.println(logLevel.priority, "AsyncInitManager", msg + "\n" + Log.getStackTraceString(cause))
        } else if (logLevel == LogLevel.REPORT && cause != null) {
            Reporter.report(true, cause)
        } else {
            Reporter.log(logLevel, "AsyncInitManager", msg, cause)
        }
    }

    // The names below are the ones the init stages and other callers use for the waits above.

    /** Per-component state, as the stages read their pending frames from it. */
    internal val traces: Map<ConfigSource, ComponentState> get() = states
    /**
     * Same map as states, exposed under another name.
     */
    internal val taskStates: Map<ConfigSource, ComponentState> get() = states

    /**
     * This and the functions below only delegate to the methods above under other names.
     */
    fun schedule(id: ConfigSource, coroutineStart: suspend (ConfigSource) -> Unit) = scheduleInit(id, coroutineStart)

    suspend fun awaitComponent(c: ConfigSource) = await(c)

    suspend fun awaitAll(vararg c: ConfigSource) = await(*c)

    suspend fun awaitInit(vararg c: ConfigSource) = await(*c)

    suspend fun awaitTask(caller: ConfigSource?, init: ConfigSource) = awaitNested(caller, init)

    suspend fun awaitInitialized(caller: ConfigSource?, init: ConfigSource) = awaitNested(caller, init)

    fun awaitBlockingEntry(c: ConfigSource) = awaitBlocking(c)

    fun blocking(c: ConfigSource) = awaitBlocking(c)

    /**
     * Blocks until [c] is initialised, unless it already is or the caller is itself an init
     * coroutine (which must not block; its entries wait on the log thread instead).
     */
    fun awaitIfPending(c: ConfigSource) {
        val scheduled = jobs[c]!!
        @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
        if (scheduled.isCompleted && scheduled.getCompleted().isCompleted) return
        // Unlike awaitBlocking, this returns silently on a thread where currentJob is set instead
        // of throwing.
        if (currentJob.get() != null) return
        awaitBlocking(c)
    }
}
