/*
 * Keeps user-written phrase texts in a concurrent map keyed by encoded ids, saves the whole map as
 * JSON in shared preferences, and turns ids into display text. getInstance builds one process-wide
 * pool from the saved preferences. putCustomText takes the Tables write lock, finds the first free
 * slot of a phrase key, stores the text, and only after unlocking writes the serialized pool back.
 * getIdsSync lists a key's filled slots under the read lock. resolveText treats 0, negative ids
 * and all other ids differently, then passes the text through the locale's censor.
 */
package app.weather.phrases

import android.content.Context
import android.content.SharedPreferences
import app.futures.support.FutureUtils
import app.log.Logger2
import app.lson.LsonObject
import app.lson.LsonSerializable
import app.util.PhraseIds
import app.util4.AppUtils2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.UiCensorship
import pl.bralavia.funnyweather.getString3
import pl.bralavia.funnyweather.support.WeatherUiUtils
import kotlin.concurrent.withLock
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.textmanagers.Phrase
import reporting.ErrorReporter
import logging.LogLevel
import java.util.concurrent.ConcurrentHashMap

class CustomTextPool : LsonSerializable {

    /**
     * Both fields are nullable, but every method dereferences them with !!, so they must be set;
     * getInstance always passes non-null values.
     */
    val prefs: SharedPreferences?
    val texts: ConcurrentHashMap<Int?, String?>?

    constructor(prefs: SharedPreferences?, texts: ConcurrentHashMap<Int?, String?>?) {
        this.prefs = prefs
        this.texts = texts
    }

    // Custom ids of one key are consecutive; collecting stops at the first unused one.
    fun collectCustomIds(info: PhraseKey): IntArray {
        val ids = ArrayList<Int>(8)
        // encode(n) gives the id of slot n for this key. If slots 0, 1 and 2 are filled and slot 3
        // is empty, the result has three ids, even when slot 4 holds a text. An unused key gives
        // an empty array.
        var currentIndex = info.encode(0)
        while (texts!!.containsKey(currentIndex)) {
            ids.add(currentIndex)
            currentIndex = info.encode(ids.size)
        }
        return ids.toIntArray()
    }

    /**
     * 0 resolves to the no-phrases-left string. Negative ids are read from the pool, and a missing
     * entry is reported and replaced by that same string. Any other id is read as a string
     * resource.
     */
    fun resolveText(context: Context, textId: Int): String {
        val text: String
        val localizedStrings: UiCensorship? = LocaleHelper.getLocalizedStrings(context)
        if (textId == 0) {
            text = getString3(context, R.string.no_weather_phrases_left)
        } else if (PhraseIds.isNegative(textId)) {
            var customText = texts!!.get(textId)
            if (customText == null) {
                customText = getString3(context, R.string.no_weather_phrases_left)
                Logger2.reportException(
                    false,
                    IllegalStateException("No custom text for id $textId")
                )
            }
            text = customText
        } else {
            text = getString3(context, textId)
        }

        // Every branch goes through censor, so custom texts are filtered the same way as bundled
        // ones.
        return localizedStrings!!.censor(text)
    }

    fun putCustomText(customText: Phrase, fromImport: Boolean): Boolean {
        Tables.ensureReady()

        // The analytics event goes out before any check, so it is sent even when storing fails.
        // Its detail joins the time-type key, the parameter-type id and the variant with
        // underscores.
        val analytics = AnalyticsHelper.logger
        val info = customText.phraseInfo
        val eventName = AppUtils2.toSnakeCase(if (fromImport) "Custom Phrase Import" else "Custom Phrase Put")
        val eventDetails = AnalyticsHelper.bundleOrNull(
            "${info.timeType.key}_${info.parameterType.id}_${info.variant}"
        )
        analytics.sendEvent(eventDetails, eventName)

        // The write lock keeps readers holding the read lock, such as getIdsSync and
        // ReadLockScope, out while a slot is probed and filled.
        val lock = Tables.lock.writeLock()
        lock.lock()
        val currentId: Int
        try {
            val customId = customText.phraseInfo.encode(0)
            var probeId = customId
            var attempt = 0
            // Slots are probed from 0 upward. When attempt reaches 256 the method gives up without
            // testing that slot, so one key holds at most 256 texts (slots 0 to 255).
            while (texts!!.containsKey(probeId)) {
                attempt++
                probeId = customText.phraseInfo.encode(attempt)
                if (attempt > 255) {
                    ErrorReporter.report(
                        LogLevel.FAIL,
                        "CustomTextPoolProvider",
                        "putCustomText: reached limit for id: $probeId",
                        null,
                        false
                    )
                    return false
                }
            }
            currentId = probeId

            val content = customText.content
            // A phrase without content stores nothing and returns false, and the probed slot stays
            // free.
            if (content == null) {
                ErrorReporter.report(
                    LogLevel.FAIL,
                    "CustomTextPoolProvider",
                    "putCustomText: null text for id: $currentId",
                    null,
                    false
                )
                return false
            }

            // The map entry and Tables.flush both happen while the lock is still held.
            texts!!.put(currentId, content)
            Tables.flush()
        } finally {
            lock.unlock()
        }

        // The whole pool is saved under the same preference key that getInstance reads. apply
        // writes to disk asynchronously, after the lock has been released.
        val editor = prefs!!.edit()
        editor.putString(
            "CustomTextPoolProvider",
            FutureUtils.serializeNonNull(this)
        )
        editor.apply()

        WeatherUiUtils.resetBackupFlag()
        // The caller's phrase learns its assigned id only when the store succeeds.
        customText.phraseId = currentId
        return true
    }

    /**
     * Under the read lock, a putCustomText in progress cannot add a slot while the ids are being
     * gathered.
     */
    fun getIdsSync(query: PhraseKey): IntArray {
        Tables.lock.readLock().withLock {
            return collectCustomIds(query)
        }
    }

    override fun toJson(): JSONObject? {
        return FutureUtils.toJson(this)
    }

    override fun getVersion(): Long {
        return 1
    }

    /**
     * Each map entry becomes an object with "key" and "val" inside the "texts" array. A null map
     * writes null for "texts" instead.
     */
    override fun writeTo(json: LsonObject) {
        val textsMap = texts
        if (textsMap == null) {
            json.putValue(null as JSONArray?, "texts")
        } else {
            val array = JSONArray()
            for (entry in textsMap.entries) {
                val jsonEntry = JSONObject()
                LsonObject.putJsonValue(jsonEntry, "key", entry.key)
                LsonObject.putJsonValue(jsonEntry, "val", entry.value)
                array.put(jsonEntry)
            }
            json.putValue(array, "texts")
        }
    }

    companion object {
        /**
         * The pool saved in the custom_texts_pref preferences (key CustomTextPoolProvider), read
         * once per process. Unreadable content is reported and gives an empty pool.
         */
        @JvmStatic
        fun getInstance(context: Context): CustomTextPool {
            // Double-checked creation: the fast path skips the monitor once the pool exists, and
            // the second check inside stops two threads from both loading it.
            instance?.let { return it }
            synchronized(CustomTextPool::class.java) {
                instance?.let { return it }
                val prefs = context.getSharedPreferences("custom_texts_pref", Context.MODE_PRIVATE)
                val texts = ConcurrentHashMap<Int?, String?>()
                val saved = prefs.getString("CustomTextPoolProvider", null)
                if (saved != null) {
                    try {
                        // Saved entries whose key or value is null are skipped.
                        LsonObject(JSONObject(saved)).texts?.forEach { (key, value) ->
                            if (key != null && value != null) texts[key] = value
                        }
                    } catch (e: JSONException) {
                        Logger2.reportException(true, e)
                    }
                }
                return CustomTextPool(prefs, texts).also { instance = it }
            }
        }

        /**
         * Volatile, so the unsynchronized first check in getInstance sees a fully built pool.
         */
        @Volatile
        @JvmField
        var instance: CustomTextPool? = null
    }
}
