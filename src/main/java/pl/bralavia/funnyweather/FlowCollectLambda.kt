package pl.bralavia.funnyweather

import app.ideas.FeedbackActivityCollector

/**
 * Zbiera stan i przekazuje go do aktywności
 */
suspend fun FeedbackSender.bind(arg: BaseActivity) {
    // Suspends for as long as the source keeps emitting states
    stateRef.collect(FeedbackActivityCollector(arg))
}
