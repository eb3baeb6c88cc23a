/*
 * Builds one representative phrase for each pair of time type 0 to 4 and parameter group 0 to 2
 * from the loaded strings, and serves it through getPhrase. Prefix gives the group (temp_ 1, wind_
 * 2, condition 0), suffix gives the time, and each slot keeps text no shorter than its group's
 * time-independent text. Missing today or tomorrow slots borrow the future phrase; any other gap
 * makes construction throw IllegalStateException.
 */
package app.weather.phrases

import app.futures.support.FutureUtils
import pl.bralavia.funnyweather.support.LApplication

class PhraseLookup(application: LApplication) {
    val phrases: HashMap<Int, String?>

    init {
        val strings = PhraseStringsLoader.getAllStrings(application, null)
        // Capacity (12 / 0.75) + 1 = 17, sized for twelve entries at the default 0.75 load factor.
        val phrases = HashMap<Int, String?>((12 / 0.75f).toInt() + 1)
        for ((key, value) in strings) {
            var classification: Int? = null
            if (key.startsWith("temp_")) {
                classification = 1
            } else if (key.startsWith("wind_")) {
                classification = 2
            } else {
                val condPrefixes = PhraseStringsLoader.conditionPrefixes
                // With an empty prefix list, every remaining key counts as a condition; otherwise,
                // keys matching no prefix are skipped.
                if (condPrefixes.isNotEmpty() && condPrefixes.none { key.startsWith(it) }) {
                    continue
                }
                classification = 0
            }

            // The suffix sets the time type: _current 0, _today 1, _tomorrow 2, _future 3,
            // _time_independent 4. Keys with none of these are skipped; for example,
            // temp_cold_1_future becomes packKey(3, 1) = 0x301.
            if (key.endsWith("_current")) {
                classification = packKey(0, classification!!)
            } else if (key.endsWith("_today")) {
                classification = packKey(1, classification!!)
            } else if (key.endsWith("_tomorrow")) {
                classification = packKey(2, classification!!)
            } else if (key.endsWith("_future")) {
                classification = packKey(3, classification!!)
            } else if (key.endsWith("_time_independent")) {
                classification = packKey(4, classification!!)
            } else {
                continue
            }

            val prev = phrases[classification]
            // A value replaces the slot only if it is at least as long. If the group's
            // time-independent text is longer still, that text is stored instead.
            if (prev == null || prev.length <= value.length) {
                val indep = phrases[packKey(4, classification!! and 0xFF)]
                if (indep == null || indep.length <= value.length) {
                    phrases.put(classification!!, value)
                } else {
                    phrases.put(classification!!, indep)
                }
            }
        }
        // A second pass is needed because a time-independent key may be read after the timed ones.
        // Any slot shorter than its group's time-independent text gets that text.
        for (time in 0..3) {
            for (paramType in 0..2) {
                val indep = phrases[packKey(4, paramType)] ?: continue
                val cur = phrases[packKey(time, paramType)]
                if (cur != null && cur.length < indep.length) {
                    phrases.put(packKey(time, paramType), indep)
                }
            }
        }
        for (time in 0..4) {
            for (paramType in 0..2) {
                val combined = packKey(time, paramType)
                if (!phrases.containsKey(combined)) {
                    // Only today (1) and tomorrow (2) may fall back, to the future slot (3).
                    if (time == 1 || time == 2) {
                        val parent = phrases[packKey(3, paramType)]
                        if (parent == null) {
                            throw IllegalStateException(
                                ("No phrase for timeType=" + time
                                        + ", paramType=" + paramType)
                            )
                        }

                        phrases.put(combined, parent)
                    } else {
                        throw IllegalStateException("No supertype for time: $time")
                    }
                }
            }
        }
        this.phrases = phrases
    }

    fun getPhrase(timeType: Int, paramType: Int): String? {
        val key = packKey(timeType, paramType)
        var s = phrases[key]
        if (s == null) {
            val keys = phrases.keys
            val stringBuilder = FutureUtils.newJoiner(Integer.toString(keys.size))
            for (k in keys) {
                stringBuilder.add(Integer.toHexString(k))
            }
            s = stringBuilder.toString()
            // Lookups outside time 0..4 or group 0..2 end here, with a message listing the stored
            // keys in hex.
            throw IllegalStateException(
                ("No value for timeType=" + timeType +
                        ", paramType=" + paramType + ", keys=" + s)
            )
        }

        return s
    }

    companion object {
        /** The time type in the second byte, the parameter type in the low byte. */
        @JvmStatic
        fun packKey(timeType: Int, paramType: Int): Int = (timeType shl 8) or paramType

        /**
         * Shared holder that stays null until assigned.
         */
        var instance: PhraseLookup? = null
    }
}
