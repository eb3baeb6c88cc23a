package pl.bralavia.funnyweather

/** Short access to the app's one analytics logger ([AnalyticsLogger.instance]). */
object Analytics {
    @JvmStatic
    val logger: AnalyticsLogger
        get() = AnalyticsLogger.instance

    @JvmStatic
    val instance: AnalyticsLogger
        get() = AnalyticsLogger.instance

    @JvmStatic
    val helper: AnalyticsHelper
        get() = AnalyticsLogger.instance
}

/** Older name of [Analytics] used by some screens. */
object AnalyticsHolder {
    @JvmStatic
    val instance: AnalyticsLogger
        get() = AnalyticsLogger.instance
}
