package pl.bralavia.funnyweather.asyncinit

/**
 * Where an init component is. The order matters: a component whose init coroutine leaves its
 * thread is marked SUSPENDED only from RUNNING, the highest state.
 */
enum class InitState {
    UNSCHEDULED,
    SCHEDULED,
    DONE,
    SUSPENDED,
    RUNNING,
}
