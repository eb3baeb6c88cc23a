package pl.bralavia.funnyweather.asyncinit

import java.util.concurrent.ConcurrentLinkedDeque

/** What AsyncInitManager knows about one init component while it runs. */
class ComponentState {

    /** The thread running the component's init right now, or null while it is suspended or done. */
    @Volatile
    var thread: Thread? = null

    @Volatile
    var state: InitState = InitState.UNSCHEDULED

    /**
     * Pseudo stack frames naming what the init is waiting for (innermost first), shown in
     * stuck-state reports.
     */
    val pending: ConcurrentLinkedDeque<StackTraceElement> = ConcurrentLinkedDeque()

    /** [pending] under the names the init stages use. */
    val stack: ConcurrentLinkedDeque<StackTraceElement> get() = pending
    val callStack: ConcurrentLinkedDeque<StackTraceElement> get() = pending
}
