/*
 * Reads several cards aloud as one utterance and logs what was read. Each card's Speech supplies
 * text, which is joined with spaces, and labels, which are collected for analytics. If exactly one
 * label results, it is logged as a single read. Otherwise a "tts_read_all" event is sent, followed
 * by one log per label flagged true.
 */
package pl.bralavia.funnyweather.cards

import android.os.Bundle
import pl.bralavia.funnyweather.AnalyticsLogger
import app.util2.TtsHelper
import java.util.StringJoiner

object CardsSpeaker {
    fun speakCards(
        cards: List<CardTtsHost>,
        ttsHelper: TtsHelper,
        screenName: String
    ) {
        val ttsData = cards.map(CardTtsHost::getTtsEngine)
        val done = ArrayList<String>(ttsData.size)
        val jointText = ttsData.fold(StringJoiner(" ")) { acc, data ->
            acc.add(
                data.content
                    .let { if (it.last().isLetter()) it + '.' else it }
                )
            done.addAll(data.labels)
            acc
        }.toString()
        ttsHelper.speakOrQueue(jointText)
        // The branch counts collected labels, not cards, so one card carrying two labels takes the
        // read-all path.
        if (done.size == 1) {
            AnalyticsLogger.instance.logTts(screenName, done.single(), false)
        } else {
            val bundle = Bundle(1)
            bundle.putString("screen_name", screenName)
            AnalyticsLogger.sendEvent(bundle, "tts_read_all")
            for (section in done) AnalyticsLogger.instance.logTts(screenName, section, true)
        }
    }
}
