/*
 * Loads phrase entries off the main thread for PhrasesActivity and hands them back through the
 * activity's main handler. With a filter it loads the ids for that one key. Without one it builds
 * every key from the ContentType and ConditionParameterType entries and loads each of them.
 * useSavedIndex picks whether ids come from the pool's saved index or from PhraseUtils.textsFor,
 * and each id's text is resolved through CustomTextPool. The whole list is posted once as a
 * PhrasesBatchRunnable, and only while the activity is still reachable.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.os.Handler
import app.background.PhrasesBatchRunnable
import app.util.PhraseIds
import java.lang.ref.WeakReference
import app.weather.phrases.ConditionParameterType
import app.weather.phrases.ContentType
import app.weather.phrases.CustomTextPool
import app.weather.phrases.PhraseKey
import app.weather.phrases.PhraseUtils
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.textmanagers.Phrase

class PhrasesLoaderThread(
    val filter: PhraseKey?,
    activity: PhrasesActivity,
    val useSavedIndex: Boolean,
    val flags: Int
) : Thread("LFW_PhrasesActivity_WORKER") {

    /**
     * Only a weak reference is kept, so the activity can be collected while the thread runs;
     * handler and appContext are taken in the constructor so run needs no activity.
     */
    val activityRef = WeakReference(activity)
    val handler: Handler = activity.mainHandler
    val appContext: Context = LocaleHelper
        .applyAppLocale(activity.applicationContext)

    override fun run() {
        val context = appContext
        val pool = CustomTextPool.getInstance(context)
        val phrases = ArrayList<Phrase>(64)

        if (filter != null) {
            val ids = if (useSavedIndex) pool.getIdsSync(filter) else PhraseUtils.textsFor(context, filter)
            ids?.forEach { id ->
                val text = pool.resolveText(context, id)
                val phrase = Phrase(text, filter, id)
                // Negative ids are never hidden; any other id is hidden when
                // PhraseUtils.isDisabled reports it against the custom_texts_pref preferences.
                phrase.hidden = !PhraseIds.isNegative(id) &&
                        PhraseUtils.isDisabled(context, context.getSharedPreferences("custom_texts_pref", Context.MODE_PRIVATE), id)
                phrases.add(phrase)
            }
        } else {
            // Every key: each time type, each parameter type and each of its variants
            val keys = ArrayList<PhraseKey>()
            ContentType.entries.forEach { contentType ->
                ConditionParameterType.entries.forEach { parameterType ->
                    val variants = ArrayList<PhraseKey>(parameterType.variantCount)
                    // A parameter type with variantCount 3 yields keys with variants 0, 1 and 2;
                    // with 0 it adds none.
                    for (variant in 0 until parameterType.variantCount) {
                        val key = PhraseKey().apply {
                            this.timeType = contentType
                            this.parameterType = parameterType
                            this.variant = variant
                        }
                        variants.add(key)
                    }
                    keys.addAll(variants)
                }
            }

            // This branch never sets hidden, so its phrases keep Phrase's default.
            if (useSavedIndex) {
                keys.forEach { key ->
                    CustomTextPool.getInstance(context)
                        .getIdsSync(key)
                        .forEach { id ->
                            val text = pool.resolveText(context, id)
                            phrases += Phrase(text, PhraseKey(key), id)
                        }
                }
            } else {
                keys.forEach { key ->
                    PhraseUtils.textsFor(context, key)?.forEach { id ->
                        val text = pool.resolveText(context, id)
                        val phrase = Phrase(text, PhraseKey(key), id)
                        phrase.hidden = !PhraseIds.isNegative(id) &&
                                PhraseUtils.isDisabled(context, context.getSharedPreferences("custom_texts_pref", Context.MODE_PRIVATE), id)
                        phrases.add(phrase)
                    }
                }
            }
        }

        // If the activity has been collected, nothing is posted and the loaded list is dropped.
        activityRef.get()?.let { activity ->
            handler.post(PhrasesBatchRunnable(activity, phrases, this))
        }
    }
}
