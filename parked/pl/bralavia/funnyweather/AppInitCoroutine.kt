package pl.bralavia.funnyweather

import pl.bralavia.funnyweather.support.CoreInitLambda
import pl.bralavia.funnyweather.support.LApplication

private suspend fun App2.coroutineOne() {
    // The cast requires this App2 to be an LApplication, otherwise ClassCastException.
    val x = CoreInitLambda(null, this as LApplication)

    T5.m_2.b(x)
}
