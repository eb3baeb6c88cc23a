package pl.bralavia.funnyweather.asyncinit

import pl.bralavia.funnyweather.anr.StackTraceChainLink

/** One blocking wait: when it began and, once known, the stuck-state snapshot it captured. */
class AwaitRecord(val startMillis: Long) {
    @Volatile
    var link: StackTraceChainLink? = null
}
