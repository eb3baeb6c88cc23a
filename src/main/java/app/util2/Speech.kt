/*
 * Holds spoken text together with its analytics labels. readAloud speaks the text and logs a
 * single TTS event, or logs a read-all event followed by one event per label.
 */
package app.util2

import android.os.Bundle
import pl.bralavia.funnyweather.AnalyticsHelper

data class Speech(val content: String, val labels: List<String>) {
    fun readAloud(ttsHelper: TtsHelper?, screenName: String?) {
        // A null ttsHelper throws NullPointerException before anything is logged.
        ttsHelper!!.speakOrQueue(content)
        if (labels.size == 1) {
            AnalyticsHelper.logger.logTts(screenName, labels.first(), false)
        } else {
            val bundle = Bundle(1)
            bundle.putString("screen_name", screenName)
            AnalyticsHelper.logger.sendEvent(bundle, "tts_read_all")
            for (label in labels) {
                AnalyticsHelper.logger.logTts(screenName, label, true)
            }
        }
    }
}
