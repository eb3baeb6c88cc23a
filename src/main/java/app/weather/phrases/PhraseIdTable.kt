/*
 * Maps each weather condition and its strength to a fixed array of string resource IDs, mostly
 * future-tense phrases with some time-independent ones mixed in, on top of TextProvider. Each
 * getter builds a new array through intArrayOf on every call, so a caller can shuffle or change
 * the result without affecting later calls. Leveled getters use a when over an enum or an integer
 * level. Integer levels outside the listed cases fall to the strongest bucket, and an out-of-range
 * Beaufort number is reported and mapped to force 12. The class is abstract, so only subclasses
 * such as NightAwarePhraseIds are created.
 */
package app.weather.phrases

import android.content.Context
import app.log.Logger2
import app.weather.bundle.CloudCover
import app.weather.display.TemperatureBand
import pl.bralavia.funnyweather.shared.R

abstract class PhraseIdTable(context: Context, lookup: PhraseLookup?) :
    TextProvider(context, lookup) {
    /**
     * Returns the phrase pool for one temperature band. The when is an expression without an else,
     * so a new TemperatureBand constant will not compile until it gets a branch here.
     */
    override fun getTemperatureIds(band: TemperatureBand): IntArray {
        return when (band) {
            // VERY_COLD holds ten IDs: five future phrases followed by five time-independent ones.
            TemperatureBand.VERY_COLD -> intArrayOf(
                R.string.temp_very_cold_1_future,
                R.string.temp_very_cold_2_future,
                R.string.temp_very_cold_3_future,
                R.string.temp_very_cold_4_future,
                R.string.temp_very_cold_5_future,
                R.string.temp_very_cold_1_time_independent,
                R.string.temp_very_cold_2_time_independent,
                R.string.temp_very_cold_3_time_independent,
                R.string.temp_very_cold_4_time_independent,
                R.string.temp_very_cold_5_time_independent
            )

            // COLD mixes seven future phrases with three time-independent ones, ten in total.
            TemperatureBand.COLD -> intArrayOf(
                R.string.temp_cold_1_future,
                R.string.temp_cold_2_future,
                R.string.temp_cold_3_future,
                R.string.temp_cold_4_future,
                R.string.temp_cold_5_future,
                R.string.temp_cold_6_future,
                R.string.temp_cold_7_future,
                R.string.temp_cold_1_time_independent,
                R.string.temp_cold_2_time_independent,
                R.string.temp_cold_3_time_independent
            )

            // COOL holds only future phrases, nine of them.
            TemperatureBand.COOL -> intArrayOf(
                R.string.temp_cool_1_future,
                R.string.temp_cool_2_future,
                R.string.temp_cool_3_future,
                R.string.temp_cool_4_future,
                R.string.temp_cool_6_future,
                R.string.temp_cool_7_future,
                R.string.temp_cool_8_future,
                R.string.temp_cool_9_future,
                R.string.temp_cool_10_future
            )

            // NORMAL draws on the temp_medium strings: fourteen future phrases numbered 1 to 14.
            TemperatureBand.NORMAL -> intArrayOf(
                R.string.temp_medium_1_future,
                R.string.temp_medium_2_future,
                R.string.temp_medium_3_future,
                R.string.temp_medium_4_future,
                R.string.temp_medium_5_future,
                R.string.temp_medium_6_future,
                R.string.temp_medium_7_future,
                R.string.temp_medium_8_future,
                R.string.temp_medium_9_future,
                R.string.temp_medium_10_future,
                R.string.temp_medium_11_future,
                R.string.temp_medium_12_future,
                R.string.temp_medium_13_future,
                R.string.temp_medium_14_future
            )

            // WARM has fourteen future phrases and no time-independent ones.
            TemperatureBand.WARM -> intArrayOf(
                R.string.temp_warm_1_future,
                R.string.temp_warm_2_future,
                R.string.temp_warm_3_future,
                R.string.temp_warm_4_future,
                R.string.temp_warm_5_future,
                R.string.temp_warm_6_future,
                R.string.temp_warm_7_future,
                R.string.temp_warm_8_future,
                R.string.temp_warm_9_future,
                R.string.temp_warm_10_future,
                R.string.temp_warm_11_future,
                R.string.temp_warm_12_future,
                R.string.temp_warm_13_future,
                R.string.temp_warm_14_future
            )

            // HOT has twelve future phrases.
            TemperatureBand.HOT -> intArrayOf(
                R.string.temp_hot_1_future,
                R.string.temp_hot_2_future,
                R.string.temp_hot_3_future,
                R.string.temp_hot_4_future,
                R.string.temp_hot_5_future,
                R.string.temp_hot_6_future,
                R.string.temp_hot_7_future,
                R.string.temp_hot_8_future,
                R.string.temp_hot_9_future,
                R.string.temp_hot_10_future,
                R.string.temp_hot_11_future,
                R.string.temp_hot_12_future
            )

            // VERY_HOT is the largest pool at twenty IDs, with its single time-independent phrase
            // first and nineteen future phrases after it.
            TemperatureBand.VERY_HOT -> intArrayOf(
                R.string.temp_very_hot_1_time_independent,
                R.string.temp_very_hot_1_future,
                R.string.temp_very_hot_2_future,
                R.string.temp_very_hot_3_future,
                R.string.temp_very_hot_4_future,
                R.string.temp_very_hot_5_future,
                R.string.temp_very_hot_6_future,
                R.string.temp_very_hot_7_future,
                R.string.temp_very_hot_8_future,
                R.string.temp_very_hot_9_future,
                R.string.temp_very_hot_10_future,
                R.string.temp_very_hot_11_future,
                R.string.temp_very_hot_12_future,
                R.string.temp_very_hot_13_future,
                R.string.temp_very_hot_14_future,
                R.string.temp_very_hot_15_future,
                R.string.temp_very_hot_16_future,
                R.string.temp_very_hot_17_future,
                R.string.temp_very_hot_18_future,
                R.string.temp_very_hot_19_future
            )
        }

    }

    /**
     * Daytime cloud pools, all future-tense, with 12 IDs for CLEAR, 10 for FEW_CLOUDS, 11 for
     * PARTLY_CLOUDY and 20 for OVERCAST. Unlike getCloudIdsWithNight in NightAwarePhraseIds,
     * nothing here reads the custom phrase source.
     */
    override fun getCloudIds(clouds: CloudCover): IntArray {
        return when (clouds) {
            CloudCover.CLEAR -> intArrayOf(
                R.string.clear_1_future,
                R.string.clear_2_future,
                R.string.clear_3_future,
                R.string.clear_4_future,
                R.string.clear_5_future,
                R.string.clear_6_future,
                R.string.clear_7_future,
                R.string.clear_8_future,
                R.string.clear_9_future,
                R.string.clear_10_future,
                R.string.clear_11_future,
                R.string.clear_12_future
            )

            CloudCover.FEW_CLOUDS -> intArrayOf(
                R.string.few_clouds_1_future,
                R.string.few_clouds_2_future,
                R.string.few_clouds_3_future,
                R.string.few_clouds_4_future,
                R.string.few_clouds_5_future,
                R.string.few_clouds_6_future,
                R.string.few_clouds_7_future,
                R.string.few_clouds_8_future,
                R.string.few_clouds_9_future,
                R.string.few_clouds_10_future
            )

            CloudCover.PARTLY_CLOUDY -> intArrayOf(
                R.string.partly_cloudy_1_future,
                R.string.partly_cloudy_2_future,
                R.string.partly_cloudy_3_future,
                R.string.partly_cloudy_4_future,
                R.string.partly_cloudy_5_future,
                R.string.partly_cloudy_6_future,
                R.string.partly_cloudy_7_future,
                R.string.partly_cloudy_8_future,
                R.string.partly_cloudy_9_future,
                R.string.partly_cloudy_10_future,
                R.string.partly_cloudy_11_future
            )

            CloudCover.OVERCAST -> intArrayOf(
                R.string.overcast_1_future,
                R.string.overcast_2_future,
                R.string.overcast_3_future,
                R.string.overcast_4_future,
                R.string.overcast_5_future,
                R.string.overcast_6_future,
                R.string.overcast_7_future,
                R.string.overcast_8_future,
                R.string.overcast_9_future,
                R.string.overcast_10_future,
                R.string.overcast_11_future,
                R.string.overcast_12_future,
                R.string.overcast_13_future,
                R.string.overcast_14_future,
                R.string.overcast_15_future,
                R.string.overcast_16_future,
                R.string.overcast_17_future,
                R.string.overcast_18_future,
                R.string.overcast_19_future,
                R.string.overcast_20_future
            )
        }

    }

    /**
     * Sleet has no strength levels, so the same two future phrases come back on every call.
     */
    override fun getSleetIds(): IntArray {
        return intArrayOf(
            R.string.sleet_1_future,
            R.string.sleet_2_future
        )
    }

    /**
     * General windy-condition phrases, three future and three time-independent. These are separate
     * from getWindIds, which is keyed by Beaufort force.
     */
    override fun getWindyIds(): IntArray {
        return intArrayOf(
            R.string.windy_condition_1_future,
            R.string.windy_condition_2_future,
            R.string.windy_condition_3_future,
            R.string.windy_condition_1_time_independent,
            R.string.windy_condition_2_time_independent,
            R.string.windy_condition_3_time_independent
        )
    }

    /**
     * Level 0 gives light snow and 1 gives medium snow. Every other value, including 2 and
     * negative numbers, gives the heavy pair; getSnowIds(5), for example, returns
     * snow_heavy_1_future and snow_heavy_2_future.
     */
    override fun getSnowIds(level: Int): IntArray {
        return when (level) {
            0 -> intArrayOf(
                R.string.snow_light_1_future,
                R.string.snow_light_2_future,
                R.string.snow_light_3_future,
                R.string.snow_light_4_time_independent
            )

            // The light and medium pools each hold three future phrases and one time-independent
            // phrase.
            1 -> intArrayOf(
                R.string.snow_med_1_future,
                R.string.snow_med_2_future,
                R.string.snow_med_3_future,
                R.string.snow_med_4_time_independent
            )

            else -> intArrayOf(
                R.string.snow_heavy_1_future,
                R.string.snow_heavy_2_future
            )
        }

    }

    /**
     * Reports levelCount, the constant 3 declared at the end of the class.
     */
    override fun getCategory(): Int {
        return levelCount
    }

    /**
     * Rain has four buckets: 0 light, 1 medium-light, 2 medium and anything else heavy. So
     * getRainIds(3), getRainIds(7) and getRainIds(-1) all return the nine heavy-rain IDs. The
     * method is open, so subclasses may substitute their own pools.
     */
    open override fun getRainIds(level: Int): IntArray {
        return when (level) {
            // The light pool starts with its only time-independent phrase, followed by eight
            // future ones.
            0 -> intArrayOf(
                R.string.rain_light_1_time_independent,
                R.string.rain_light_1_future,
                R.string.rain_light_2_future,
                R.string.rain_light_3_future,
                R.string.rain_light_4_future,
                R.string.rain_light_5_future,
                R.string.rain_light_6_future,
                R.string.rain_light_7_future,
                R.string.rain_light_8_future
            )

            1 -> intArrayOf(
                R.string.rain_med_light_1_future,
                R.string.rain_med_light_2_future,
                R.string.rain_med_light_3_future,
                R.string.rain_med_light_4_future,
                R.string.rain_med_light_5_future,
                R.string.rain_med_light_6_future,
                R.string.rain_med_light_7_future,
                R.string.rain_med_light_8_future
            )

            2 -> intArrayOf(
                R.string.rain_med_1_future,
                R.string.rain_med_2_future,
                R.string.rain_med_3_future,
                R.string.rain_med_4_future,
                R.string.rain_med_5_future,
                R.string.rain_med_6_future,
                R.string.rain_med_7_future,
                R.string.rain_med_8_future
            )

            else -> intArrayOf(
                R.string.rain_heavy_1_future,
                R.string.rain_heavy_2_future,
                R.string.rain_heavy_3_future,
                R.string.rain_heavy_4_future,
                R.string.rain_heavy_5_future,
                R.string.rain_heavy_6_future,
                R.string.rain_heavy_7_future,
                R.string.rain_heavy_8_future,
                R.string.rain_heavy_9_future
            )
        }
    }

    /**
     * Fog has no levels and always yields the same three future phrases.
     */
    override fun getFogIds(): IntArray {
        return intArrayOf(
            R.string.fog_1_future,
            R.string.fog_2_future,
            R.string.fog_3_future
        )
    }

    /**
     * This method is final, so every subclass shares these six thunder phrases.
     */
    final override fun getThunderIds(level: Int): IntArray {
        return intArrayOf(
            R.string.thunder_1_future,
            R.string.thunder_2_future,
            R.string.thunder_3_future,
            R.string.thunder_4_future,
            R.string.thunder_5_future,
            R.string.thunder_6_future
        )
    }

    /**
     * Keyed by Beaufort force 0 to 12. Each force has two future phrases, and forces 2 and 5 add
     * one time-independent phrase, making three.
     */
    open override fun getWindIds(beaufort: Int): IntArray {
        return when (beaufort) {
            0 -> intArrayOf(
                R.string.wind_b0_1_future,
                R.string.wind_b0_2_future
            )

            1 -> intArrayOf(
                R.string.wind_b1_1_future,
                R.string.wind_b1_2_future
            )

            2 -> intArrayOf(
                R.string.wind_b2_1_future,
                R.string.wind_b2_2_future,
                R.string.wind_b2_1_time_independent
            )

            3 -> intArrayOf(
                R.string.wind_b3_1_future,
                R.string.wind_b3_2_future
            )

            4 -> intArrayOf(
                R.string.wind_b4_1_future,
                R.string.wind_b4_2_future
            )

            5 -> intArrayOf(
                R.string.wind_b5_1_future,
                R.string.wind_b5_2_future,
                R.string.wind_b5_1_time_independent
            )

            6 -> intArrayOf(
                R.string.wind_b6_1_future,
                R.string.wind_b6_2_future
            )

            7 -> intArrayOf(
                R.string.wind_b7_1_future,
                R.string.wind_b7_2_future
            )

            8 -> intArrayOf(
                R.string.wind_b8_1_future,
                R.string.wind_b8_2_future
            )

            9 -> intArrayOf(
                R.string.wind_b9_1_future,
                R.string.wind_b9_2_future
            )

            10 -> intArrayOf(
                R.string.wind_b10_1_future,
                R.string.wind_b10_2_future
            )

            11 -> intArrayOf(
                R.string.wind_b11_1_future,
                R.string.wind_b11_2_future
            )

            12 -> intArrayOf(
                R.string.wind_b12_1_future,
                R.string.wind_b12_2_future
            )

            else -> {
                // A value outside 0..12, such as 13 or -1, is reported through Logger2 with an
                // IllegalArgumentException rather than thrown, so the caller still receives
                // phrases.
                Logger2.reportException(false, IllegalArgumentException("Not in range [0,12]: $beaufort"))
                // Falls back to the strongest force. Because getWindIds is open, this recursive
                // call goes through any override, which then receives 12.
                getWindIds(12)
            }
        }
    }

    /**
     * Fixed at 3 and exposed through getCategory.
     */
    val levelCount: Int = 3
}
