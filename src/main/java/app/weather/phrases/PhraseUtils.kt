/*
 * Helpers for weather phrase texts: hiding built-in phrases, deleting user phrases from
 * CustomTextPool, checking whether a phrase is hidden, and looking up the phrase id arrays for a
 * PhraseKey. Hidden phrases are stored by resource entry name in the "disabled_texts" set of
 * "custom_texts_pref", which disableText writes and isDisabled reads. removeCustomText does its
 * edits under the Tables write lock and flushes Tables before unlocking. After that it clears the
 * weather cache, sends an analytics event and resets the backup flag.
 */
package app.weather.phrases

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import androidx.annotation.StringRes
import androidx.core.content.edit
import app.log.Logger2
import app.util.PhraseIds
import app.weather.bundle.CloudCover
import app.weather.display.TemperatureBand
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.update.WeatherUpdaterService
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.RemoteSettings
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.support.WeatherUiUtils
import app.futures.support.FutureUtils

object PhraseUtils {
    fun disableText(context: Context, @StringRes textId: Int): String? {
        val prefs = context.getSharedPreferences("custom_texts_pref", Context.MODE_PRIVATE)
        val prevSet = prefs.getStringSet("disabled_texts", null)
        // The stored set is copied before adding, because the instance returned by getStringSet
        // must not be modified. Hiding a name that is already hidden leaves the set unchanged but
        // still writes it.
        val newSet: MutableSet<String> = if (prevSet != null) HashSet(prevSet) else HashSet(1)
        val textName = try {
            context.resources.getResourceEntryName(textId)
        } catch (e: Resources.NotFoundException) {
            Logger2.reportException(true, e)
            // An id that is not a resource is reported, and null is returned without touching the
            // preferences.
            return null
        }
        newSet.add(textName)
        prefs.edit {
            putStringSet("disabled_texts", newSet)
        }

        return textName
    }

    fun removeCustomText(context: Context, textId: Int) {
        // The lock is released in finally, so it is freed even when the pool edit or the flush
        // throws.
        val lock = Tables.lock.writeLock()
        lock.lock()
        val removed: Any? = try {
            // Ids for which PhraseIds.isNegative holds are deleted from the custom pool, which is
            // then saved back in serialized form; all other ids are hidden through disableText.
            val result = if (PhraseIds.isNegative(textId)) {
                val pool = CustomTextPool.getInstance(context)
                pool.texts!!.remove(textId)
                pool.prefs!!.edit {
                    putString("CustomTextPoolProvider", FutureUtils.serializeNonNull(pool))
                }

                WeatherUiUtils.resetBackupFlag()

                // the id packs time type, parameter type and strength into its upper bytes
                try {
                    // ushr keeps the top byte in 0..255 even for negative ids; for example,
                    // 0x81020300 gives code 0x81, parameter id 2 and strength 3, and the low byte
                    // is ignored.
                    val timeType = ContentType.fromCode(textId ushr 24)
                    val parameterType = ConditionParameterType.fromId((textId shr 16) and 0xFF)
                    val tempStrength = (textId shr 8) and 0xFF
                    PhraseKey(timeType, parameterType, tempStrength)
                } catch (e: IllegalArgumentException) {
                    Logger2.reportException(
                        false,
                        IllegalArgumentException(
                            "Invalid textId: " + Integer.toHexString(textId), e
                        )
                    )
                    null
                }
            } else {
                disableText(context, textId)
            }

            Tables.flush()
            result
        } finally {
            lock.unlock()
        }

        // The cache is cleared after the lock is released, so phrases are chosen again with the
        // updated pool or hidden set.
        WeatherUpdaterService.resetWeatherCache()

        val logger = AnalyticsHelper.logger
        if (removed is PhraseKey) {
            // The event name joins the decoded parts, such as
            // "<timeKey>_<parameterKey>_<variant>".
            val name = "${removed.timeType.key}_${removed.parameterType.key}_${removed.variant}"
            logger.sendEvent(AnalyticsHelper.bundleOrNull(name), "Custom Phrase Remove")
        } else if (removed is String) {
            // Hidden built-in phrases send their resource entry name with the event.
            logger.sendEvent(AnalyticsHelper.bundleOrNull(removed), if (removed != null) "PhraseHide" else "PhrasesUnhide")
        }

        WeatherUiUtils.resetBackupFlag()
    }

    @StringRes
    fun randomNoDataText(): Int {
        return intArrayOf(R.string.cond_no_data, R.string.cond_2_no_data, R.string.cond_3_no_data).random()
    }

    fun isDisabled(context: Context, prefs: SharedPreferences, textId: Int): Boolean {
        // While the remote EPIDEMIC_ONGOING flag is on, five fixed phrases count as hidden
        // whatever the preferences say.
        val alwaysDisabled = if (RemoteSettings.EPIDEMIC_ONGOING.getBoolean()) intArrayOf(R.string.clear_3_current, R.string.clear_2_tomorrow, R.string.temp_warm_6_current, R.string.temp_warm_4_current, R.string.temp_cool_4_current) else intArrayOf()

        if (alwaysDisabled.contains(textId)) { return true }


        val set = prefs.getStringSet("disabled_texts", null)
        // With nothing hidden, the answer is false without any resource lookup.
        if (set == null || set.isEmpty()) {
            return false
        }

        val textName = try {
            context.resources.getResourceEntryName(textId)
        } catch (e: Resources.NotFoundException) {
            Logger2.reportException(true, e)
            // Ids that are not resources are reported and treated as not hidden.
            return false
        }

        return set.contains(textName)
    }

    fun textsFor(context: Context, query: PhraseKey): IntArray? {
        // providers are picked by the ordinal of the time type
        val provider: TextProvider = when (query.timeType.ordinal) {
            0 -> CurrentIconCatalog(context, null)
            1 -> TodayPhraseSource(context, null)
            2 -> TomorrowPhraseSource(context, null)
            3 -> FutureIconCatalog(context, null)
            else -> throw NoWhenBranchMatchedException()
        }
        // texts are picked by the ordinal of the parameter type
        return when (query.parameterType.ordinal) {
            0 -> provider.getCloudIds(CloudCover.CLEAR)
            // Night variants exist only on CurrentIconCatalog, so the other providers return null
            // for ordinals 1, 3 and 5.
            1 -> {
                when (provider) {
                    is CurrentIconCatalog -> provider.getNightCloudIds(CloudCover.CLEAR)
                    else -> null
                }
            }

            2 -> {
                // Overcast texts are the source's ids followed by the provider's own ids, with the
                // provider's hidden ones removed.
                val texts = provider.mergeTexts(
                    provider.source.getCloudIds(CloudCover.OVERCAST),
                    provider.getCloudIds(CloudCover.OVERCAST)
                )
                texts
            }

            3 -> {
                when (provider) {
                    is CurrentIconCatalog -> provider.getNightCloudIds(CloudCover.OVERCAST)
                    else -> null
                }
            }

            4 -> provider.getCloudIds(CloudCover.PARTLY_CLOUDY)
            5 -> {
                when (provider) {
                    is CurrentIconCatalog -> provider.getNightCloudIds(CloudCover.PARTLY_CLOUDY)
                    else -> null
                }
            }

            // For rain, snow, thunder and wind, the key's variant is passed on as the level.
            6 -> provider.getRainIds(query.variant)
            7 -> provider.getWindyIds()
            8 -> provider.getFogIds()
            9 -> provider.getSnowIds(query.variant)
            10 -> provider.getSleetIds()
            11 -> provider.getThunderIds(query.variant)
            12 -> {
                val strength = query.variant
                // The variant indexes TemperatureBand.VALUES; an index out of range, such as -1,
                // is reported and falls back to the two generic no-data strings.
                val tts = TemperatureBand.VALUES.getOrNull(strength)
                if (tts != null) {
                    provider.getTemperatureIds(tts)
                } else {
                    Logger2.reportException(true, IllegalArgumentException("No temperature type for strength " + strength))
                    intArrayOf(R.string.temperature_no_data, R.string.temperature_2_no_data)
                }
            }
            13 -> provider.getWindIds(query.variant)
            else -> throw NoWhenBranchMatchedException()
        }
    }

    fun randomCityName(context: Context): String {
        val cities = intArrayOf(R.string.city1, R.string.city2, R.string.city3, R.string.city4, R.string.city5, R.string.city6, R.string.city7)
        // Chooses one of seven city strings and resolves it through LocaleHelper in the app's
        // language.
        return LocaleHelper.getLocalizedString(context, cities.random())
    }
}
