package analytics

import pl.bralavia.funnyweather.AnalyticsHelper

object AnalyticsEvents {

    /** Logs [action] as an analytics event whose item_id is the [screen] it happened on. */
    @JvmStatic
    fun log(helper: AnalyticsHelper, screen: String, action: String) {
        helper.logItemEvent(action, screen)
    }
}
