package pl.bralavia.funnyweather

import kotlinx.coroutines.coroutineScope
import pl.bralavia.funnyweather.support.CoreInitLambda
import pl.bralavia.funnyweather.support.LApplication

internal suspend fun BaseApplication.coroutineOne() {
    // The cast requires this BaseApplication to be an LApplication, otherwise ClassCastException.
    val x = CoreInitLambda(this as LApplication)

    coroutineScope(x)
}
