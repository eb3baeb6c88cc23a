/*
 * Starts a TextToSpeech engine at construction and speaks text once the engine reports in through
 * onInit. Before then, speakOrQueue keeps only the latest text in one slot, and onInit speaks it
 * after setting the app's locale. Each spoken text flushes whatever is playing. Failures are
 * reported and shown as a long toast, and shutdown stops the engine.
 */
package app.util2

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale
import logging.LogLevel
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter

class TtsHelper(context: Context) : TextToSpeech.OnInitListener {
    /**
     * Holds the application context, so the long-lived engine does not retain the caller's
     * context.
     */
    private val context: Context
    private val tts: TextToSpeech

    @Suppress("deprecation")
    private val locale: Locale
    /**
     * False until onInit reports success; shutdown clears it again.
     */
    private var ready = false
    /**
     * Holds one text only, so each call made before init replaces the one before.
     */
    private var pendingText: String? = null
    /**
     * Incremented before each speak, giving each utterance its own id: "1", then "2", and so on.
     */
    private var utteranceCounter = 0
    private fun speakImmediately(text: String?) {
        val context = context
        val utteranceId = ++utteranceCounter
        val status = try {
            // QUEUE_FLUSH cuts off any speech in progress.
            tts.speak(
                text, TextToSpeech.QUEUE_FLUSH, null,
                utteranceId.toString()
            )
        } catch (e: RuntimeException) {
            ErrorReporter.report(LogLevel.FRAMEWORK_ERROR, "TtsHelper", "speakImpl: ", e)
            AppUtils2.showToastFromResource(context, R.string.tts_error, ToastLength.LENGTH_LONG)
            return
        }
        if (status != TextToSpeech.SUCCESS) {
            ErrorReporter.report(
                LogLevel.FRAMEWORK_ERROR, "TtsHelper",
                "speakImpl: failed with status: $status"
            )
            AppUtils2.showToastFromResource(context, R.string.tts_error, ToastLength.LENGTH_LONG)
        }
    }

    override fun onInit(status: Int) {
        val context = context
        if (status != TextToSpeech.SUCCESS) {
            ErrorReporter.report(
                LogLevel.FRAMEWORK_ERROR, "TtsHelper",
                "onInit: failed with status: $status"
            )
            AppUtils2.showToastFromResource(context, R.string.tts_error, ToastLength.LENGTH_LONG)
        }
        // Readiness depends only on the init status, so if setLanguage fails the engine still
        // speaks in its default language.
        ready = status == TextToSpeech.SUCCESS
        if (ready) {
            try {
                tts.setLanguage(locale)
            } catch (e: RuntimeException) {
                ErrorReporter.report(LogLevel.FRAMEWORK_ERROR, "TtsHelper", "onInit: setLanguage failed", e)
                AppUtils2.showToastFromResource(context, R.string.tts_error, ToastLength.LENGTH_LONG)
            }
        }
        if (ready && pendingText != null) speakImmediately(pendingText)
    }

    fun speakOrQueue(text: String?) {
        // Line breaks become spaces, so "a\nb" is spoken as "a b"; null passes through unchanged.
        val text = text?.replace("\n", " ")
        if (ready) speakImmediately(text)
        else pendingText = text
    }

    /** Stops the engine for good; text queued before init is dropped and nothing more is spoken. */
    fun shutdown() {
        ready = false
        pendingText = null
        tts.shutdown()
    }

    /**
     * The engine starts binding here and calls onInit later, after the context has been replaced
     * by the application context.
     */
    init {
        this.context = context.applicationContext
        tts = TextToSpeech(this.context, this)
        locale = LocaleHelper.getAppLanguage(this.context).toLocale()
    }
}
