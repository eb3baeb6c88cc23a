/*
 * Maps weather conditions (temperature band, cloud cover, rain and snow volume, Beaufort wind
 * force, thunder, fog, sleet and windiness) to fixed arrays of string resource ids for phrases
 * about current conditions, mixing _current and _time_independent variants. Most methods are plain
 * lookups that build a fresh array from a when over their argument, so their result depends on
 * nothing but that argument. The exception is getCloudIdsWithNight, which reads the content type
 * and custom phrases from source, looks up custom ids under a night PhraseKey and hands them to
 * mergeTexts together with getNightCloudIds. getWindIds logs and clamps unknown forces to 12, and
 * getIdsForSpecialTemperature returns a single id or null for a few exact rounded temperatures.
 */
package app.weather.phrases

import android.content.Context
import app.log.Logger2
import app.util4.AppUtils2
import app.weather.bundle.CloudCover
import app.weather.display.TemperatureBand
import pl.bralavia.funnyweather.shared.R
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Constructor arguments go unchanged to TextProvider and the class declares no fields, so only
 * getCloudIdsWithNight reads anything beyond its own argument, through source.
 */
class CurrentIconCatalog(context: Context, resourceSource: PhraseLookup?) :
    TextProvider(context, resourceSource), IconCatalog {

    /** getCloudIdsWithNight reads the content type and the custom phrases from this source. */
    override fun createSource(context: Context): PhraseSource =
        PhraseSource(context, ContentType.TYPE_TIME_CURRENT)

    /**
     * The when has no else, so a new TemperatureBand constant needs a branch here or this
     * expression stops compiling. Each call builds a new array, so a caller that changes the
     * returned array does not affect later calls.
     */
    override fun getTemperatureIds(band: TemperatureBand): IntArray =
        when (band) {
            // VERY_COLD has 19 ids: fourteen _current and five _time_independent, interleaved
            // rather than grouped.
            TemperatureBand.VERY_COLD -> intArrayOf(
                R.string.temp_very_cold_1_current,
                R.string.temp_very_cold_2_current,
                R.string.temp_very_cold_3_current,
                R.string.temp_very_cold_4_current,
                R.string.temp_very_cold_5_current,
                R.string.temp_very_cold_1_time_independent,
                R.string.temp_very_cold_6_current,
                R.string.temp_very_cold_7_current,
                R.string.temp_very_cold_8_current,
                R.string.temp_very_cold_9_current,
                R.string.temp_very_cold_10_current,
                R.string.temp_very_cold_11_current,
                R.string.temp_very_cold_12_current,
                R.string.temp_very_cold_13_current,
                R.string.temp_very_cold_14_current,
                R.string.temp_very_cold_2_time_independent,
                R.string.temp_very_cold_3_time_independent,
                R.string.temp_very_cold_4_time_independent,
                R.string.temp_very_cold_5_time_independent
            )
            // COLD has 15 ids, with twelve _current entries between two leading _time_independent
            // entries and one trailing one.
            TemperatureBand.COLD -> intArrayOf(
                R.string.temp_cold_1_time_independent,
                R.string.temp_cold_2_time_independent,
                R.string.temp_cold_1_current,
                R.string.temp_cold_2_current,
                R.string.temp_cold_3_current,
                R.string.temp_cold_4_current,
                R.string.temp_cold_5_current,
                R.string.temp_cold_6_current,
                R.string.temp_cold_7_current,
                R.string.temp_cold_8_current,
                R.string.temp_cold_9_current,
                R.string.temp_cold_10_current,
                R.string.temp_cold_11_current,
                R.string.temp_cold_12_current,
                R.string.temp_cold_3_time_independent
            )
            // COOL has 8 ids, all _current.
            TemperatureBand.COOL -> intArrayOf(
                R.string.temp_cool_1_current,
                R.string.temp_cool_2_current,
                R.string.temp_cool_3_current,
                R.string.temp_cool_4_current,
                R.string.temp_cool_5_current,
                R.string.temp_cool_6_current,
                R.string.temp_cool_7_current,
                R.string.temp_cool_8_current
            )
            // NORMAL draws on the temp_medium resources; its 9 ids are all _current.
            TemperatureBand.NORMAL -> intArrayOf(
                R.string.temp_medium_1_current,
                R.string.temp_medium_2_current,
                R.string.temp_medium_3_current,
                R.string.temp_medium_4_current,
                R.string.temp_medium_5_current,
                R.string.temp_medium_6_current,
                R.string.temp_medium_7_current,
                R.string.temp_medium_8_current,
                R.string.temp_medium_9_current
            )
            // WARM and HOT each have 11 ids, all _current.
            TemperatureBand.WARM -> intArrayOf(
                R.string.temp_warm_1_current,
                R.string.temp_warm_2_current,
                R.string.temp_warm_3_current,
                R.string.temp_warm_4_current,
                R.string.temp_warm_5_current,
                R.string.temp_warm_6_current,
                R.string.temp_warm_7_current,
                R.string.temp_warm_8_current,
                R.string.temp_warm_9_current,
                R.string.temp_warm_10_current,
                R.string.temp_warm_11_current
            )
            TemperatureBand.HOT -> intArrayOf(
                R.string.temp_hot_1_current,
                R.string.temp_hot_2_current,
                R.string.temp_hot_3_current,
                R.string.temp_hot_4_current,
                R.string.temp_hot_5_current,
                R.string.temp_hot_6_current,
                R.string.temp_hot_7_current,
                R.string.temp_hot_8_current,
                R.string.temp_hot_9_current,
                R.string.temp_hot_10_current,
                R.string.temp_hot_11_current
            )
            // VERY_HOT has 24 ids: one _time_independent entry first, then _current 1 to 23.
            TemperatureBand.VERY_HOT -> intArrayOf(
                R.string.temp_very_hot_1_time_independent,
                R.string.temp_very_hot_1_current,
                R.string.temp_very_hot_2_current,
                R.string.temp_very_hot_3_current,
                R.string.temp_very_hot_4_current,
                R.string.temp_very_hot_5_current,
                R.string.temp_very_hot_6_current,
                R.string.temp_very_hot_7_current,
                R.string.temp_very_hot_8_current,
                R.string.temp_very_hot_9_current,
                R.string.temp_very_hot_10_current,
                R.string.temp_very_hot_11_current,
                R.string.temp_very_hot_12_current,
                R.string.temp_very_hot_13_current,
                R.string.temp_very_hot_14_current,
                R.string.temp_very_hot_15_current,
                R.string.temp_very_hot_16_current,
                R.string.temp_very_hot_17_current,
                R.string.temp_very_hot_18_current,
                R.string.temp_very_hot_19_current,
                R.string.temp_very_hot_20_current,
                R.string.temp_very_hot_21_current,
                R.string.temp_very_hot_22_current,
                R.string.temp_very_hot_23_current
            )
        }

    /**
     * Daytime cloud phrases, under the same no-else rule as getTemperatureIds. Sizes are 20 for
     * CLEAR, 6 for FEW_CLOUDS, 7 for PARTLY_CLOUDY and 16 for OVERCAST.
     */
    override fun getCloudIds(clouds: CloudCover): IntArray =
        when (clouds) {
            CloudCover.CLEAR -> intArrayOf(
                R.string.clear_1_time_independent,
                R.string.clear_2_time_independent,
                R.string.clear_1_current,
                R.string.clear_2_current,
                R.string.clear_3_current,
                R.string.clear_4_current,
                R.string.clear_5_current,
                R.string.clear_6_current,
                R.string.clear_7_current,
                R.string.clear_8_current,
                R.string.clear_9_current,
                R.string.clear_10_current,
                R.string.clear_11_current,
                R.string.clear_12_current,
                R.string.clear_13_current,
                R.string.clear_14_current,
                R.string.clear_15_current,
                R.string.clear_16_current,
                R.string.clear_17_current,
                R.string.clear_18_current
            )
            // FEW_CLOUDS has no few_clouds_1_current; its first slot holds the _time_independent
            // variant.
            CloudCover.FEW_CLOUDS -> intArrayOf(
                R.string.few_clouds_1_time_independent,
                R.string.few_clouds_2_current,
                R.string.few_clouds_3_current,
                R.string.few_clouds_4_current,
                R.string.few_clouds_5_current,
                R.string.few_clouds_6_current
            )
            CloudCover.PARTLY_CLOUDY -> intArrayOf(
                R.string.partly_cloudy_1_current,
                R.string.partly_cloudy_2_current,
                R.string.partly_cloudy_3_current,
                R.string.partly_cloudy_4_current,
                R.string.partly_cloudy_5_current,
                R.string.partly_cloudy_6_current,
                R.string.partly_cloudy_7_current
            )
            CloudCover.OVERCAST -> intArrayOf(
                R.string.overcast_1_time_independent,
                R.string.overcast_2_current,
                R.string.overcast_3_current,
                R.string.overcast_4_current,
                R.string.overcast_5_current,
                R.string.overcast_6_current,
                R.string.overcast_7_current,
                R.string.overcast_8_current,
                R.string.overcast_9_current,
                R.string.overcast_2_time_independent,
                R.string.overcast_10_current,
                R.string.overcast_11_current,
                R.string.overcast_12_current,
                R.string.overcast_13_current,
                R.string.overcast_14_current,
                R.string.overcast_15_current
            )
        }

    /**
     * Night-time list that getCloudIdsWithNight passes as the second argument of mergeTexts. It
     * carries no override modifier, so no supertype declares it. Some entries repeat day ids, such
     * as clear_2_current and overcast_8_current, and the _night_ resources appear only here.
     */
    fun getNightCloudIds(clouds: CloudCover): IntArray =
        when (clouds) {
            // CLEAR at night has 7 ids: three shared with the day list and four night-only ones.
            CloudCover.CLEAR -> intArrayOf(
                R.string.clear_1_time_independent,
                R.string.clear_2_time_independent,
                R.string.clear_2_current,
                R.string.clear_night_1_current,
                R.string.clear_night_2_current,
                R.string.clear_night_3_current,
                R.string.clear_night_4_current
            )
            CloudCover.FEW_CLOUDS -> intArrayOf(
                R.string.few_clouds_1_time_independent,
                R.string.few_clouds_2_current,
                R.string.few_clouds_3_current
            )
            // PARTLY_CLOUDY at night has only 2 ids, both taken from the day list.
            CloudCover.PARTLY_CLOUDY -> intArrayOf(
                R.string.partly_cloudy_2_current,
                R.string.partly_cloudy_4_current
            )
            // OVERCAST at night has 11 ids; overcast_night_1 is the only _time_independent night
            // entry, and the other night entries are _current.
            CloudCover.OVERCAST -> intArrayOf(
                R.string.overcast_1_time_independent,
                R.string.overcast_night_1_time_independent,
                R.string.overcast_night_2_current,
                R.string.overcast_night_3_current,
                R.string.overcast_night_4_current,
                R.string.overcast_night_5_current,
                R.string.overcast_night_6_current,
                R.string.overcast_8_current,
                R.string.overcast_2_time_independent,
                R.string.overcast_10_current,
                R.string.overcast_night_7_current
            )
        }

    /**
     * The result combines two arrays. The first holds custom ids found under a PhraseKey built
     * from the content type, a night condition parameter and a level. The second is the fixed
     * getNightCloudIds list for the same cover. The custom ids are looked up first and passed as
     * the first argument to mergeTexts.
     */
    override fun getCloudIdsWithNight(clouds: CloudCover): IntArray  {
        // The content type and custom phrases are read from the source createSource built.
        val base = source
        val timeType = base.contentType
        val customPhrases = base.customPhrases
        // degree becomes the third part of the key for every cover except OVERCAST.
        val degree = clouds.level

        // Custom phrases for the condition are merged with the built-in night phrases.
        val otherResourceIds: IntArray =
            when(clouds) {
                // CLEAR and FEW_CLOUDS share the MOONY parameter but keep their own level, so the
                // two covers give different keys whenever their levels differ.
                CloudCover.CLEAR,
                CloudCover.FEW_CLOUDS -> customPhrases.collectCustomIds(
                    PhraseKey(timeType, ConditionParameterType.TYPE_PARAMETER_COND_MOONY, degree)
                )
                CloudCover.PARTLY_CLOUDY -> customPhrases.collectCustomIds(
                    PhraseKey(timeType, ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_NIGHT, degree)
                )
                // OVERCAST passes a fixed 0 instead of degree, so its key is the same whatever
                // clouds.level holds.
                CloudCover.OVERCAST -> customPhrases.collectCustomIds(
                    PhraseKey(timeType, ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST_NIGHT, 0)
                )
            }

        return mergeTexts(otherResourceIds, getNightCloudIds(clouds))
    }

    /**
     * A single fixed set of 5 ids: two _current and three _time_independent.
     */
    override fun getWindyIds(): IntArray =
        intArrayOf(
            R.string.windy_condition_1_current,
            R.string.windy_condition_2_current,
            R.string.windy_condition_1_time_independent,
            R.string.windy_condition_2_time_independent,
            R.string.windy_condition_3_time_independent
        )

    /**
     * 0 selects the light snow set (6 ids) and 1 the medium set (5 ids). Any other value, negative
     * ones included, falls through to the heavy set of 2 ids.
     */
    override fun getSnowIds(volume: Int): IntArray =
        when (volume) {
            0 ->
                intArrayOf(
                    R.string.snow_light_1_current,
                    R.string.snow_light_2_current,
                    R.string.snow_light_3_current,
                    R.string.snow_light_4_current,
                    R.string.snow_light_4_time_independent,
                    R.string.snow_light_5_current
                )
            1 ->
                intArrayOf(
                    R.string.snow_med_1_current,
                    R.string.snow_med_2_current,
                    R.string.snow_med_3_current,
                    R.string.snow_med_4_current,
                    R.string.snow_med_4_time_independent
                )
            else ->
                intArrayOf(
                    R.string.snow_heavy_1_current,
                    R.string.snow_heavy_2_current
                )
        }

    override fun getCategory(): Int =
        0

    /**
     * A single fixed pair of _current ids, whatever the conditions.
     */
    override fun getSleetIds(): IntArray =
        intArrayOf(
            R.string.sleet_1_current,
            R.string.sleet_2_current
        )

    /**
     * Four tiers: 0 gives rain_light (9 ids), 1 gives rain_med_light (10), 2 gives rain_med (11),
     * and anything else, including negatives and values above 2, gives rain_heavy (12).
     */
    override fun getRainIds(volume: Int): IntArray =
        when (volume) {
            0 ->
                intArrayOf(
                    R.string.rain_light_1_time_independent,
                    R.string.rain_light_2_current,
                    R.string.rain_light_3_current,
                    R.string.rain_light_4_current,
                    R.string.rain_light_5_current,
                    R.string.rain_light_6_current,
                    R.string.rain_light_7_current,
                    R.string.rain_light_8_current,
                    R.string.rain_light_9_current
                )
            1 ->
                intArrayOf(
                    R.string.rain_med_light_1_current,
                    R.string.rain_med_light_2_current,
                    R.string.rain_med_light_3_current,
                    R.string.rain_med_light_4_current,
                    R.string.rain_med_light_5_current,
                    R.string.rain_med_light_6_current,
                    R.string.rain_med_light_7_current,
                    R.string.rain_med_light_8_current,
                    R.string.rain_med_light_9_current,
                    R.string.rain_med_light_10_current
                )
            2 ->
                intArrayOf(
                    R.string.rain_med_1_current,
                    R.string.rain_med_2_current,
                    R.string.rain_med_3_current,
                    R.string.rain_med_4_current,
                    R.string.rain_med_5_current,
                    R.string.rain_med_6_current,
                    R.string.rain_med_7_current,
                    R.string.rain_med_8_current,
                    R.string.rain_med_9_current,
                    R.string.rain_med_10_current,
                    R.string.rain_med_11_current
                )
            else ->
                intArrayOf(
                    R.string.rain_heavy_1_current,
                    R.string.rain_heavy_2_current,
                    R.string.rain_heavy_3_current,
                    R.string.rain_heavy_4_current,
                    R.string.rain_heavy_5_current,
                    R.string.rain_heavy_6_current,
                    R.string.rain_heavy_7_current,
                    R.string.rain_heavy_8_current,
                    R.string.rain_heavy_9_current,
                    R.string.rain_heavy_10_current,
                    R.string.rain_heavy_11_current,
                    R.string.rain_heavy_12_current
                )
        }

    /**
     * The loop exists only to dispatch again after clamping. A value outside 0..12 is logged and
     * replaced by 12, and the next pass returns the force-12 set, so the loop runs at most twice.
     * Example: 15 reports "Not in range [0,12]: 15" and returns the two wind_b12 ids; -1 ends the
     * same way.
     */
    override fun getWindIds(beaufortIntensity: Int): IntArray {
        var index = beaufortIntensity
        while (true) {
            when (index) {
                0 ->
                    return intArrayOf(
                        R.string.wind_b0_1_current,
                        R.string.wind_b0_2_current
                    )
                1 ->
                    return intArrayOf(
                        R.string.wind_b1_1_current,
                        R.string.wind_b1_2_current
                    )
                // Forces 2 and 5 are the only levels with a _time_independent entry; force 4 has
                // three _current ids, and every other level has two.
                2 ->
                    return intArrayOf(
                        R.string.wind_b2_1_current,
                        R.string.wind_b2_2_current,
                        R.string.wind_b2_1_time_independent,
                        R.string.wind_b2_3_current
                    )
                3 ->
                    return intArrayOf(
                        R.string.wind_b3_1_current,
                        R.string.wind_b3_2_current
                    )
                4 ->
                    return intArrayOf(
                        R.string.wind_b4_1_current,
                        R.string.wind_b4_2_current,
                        R.string.wind_b4_3_current
                    )
                5 ->
                    return intArrayOf(
                        R.string.wind_b5_1_current,
                        R.string.wind_b5_2_current,
                        R.string.wind_b5_1_time_independent
                    )
                6 ->
                    return intArrayOf(
                        R.string.wind_b6_1_current,
                        R.string.wind_b6_2_current
                    )
                7 ->
                    return intArrayOf(
                        R.string.wind_b7_1_current,
                        R.string.wind_b7_2_current
                    )
                8 ->
                    return intArrayOf(
                        R.string.wind_b8_1_current,
                        R.string.wind_b8_2_current
                    )
                9 ->
                    return intArrayOf(
                        R.string.wind_b9_1_current,
                        R.string.wind_b9_2_current
                    )
                10 ->
                    return intArrayOf(
                        R.string.wind_b10_1_current,
                        R.string.wind_b10_2_current
                    )
                11 ->
                    return intArrayOf(
                        R.string.wind_b11_1_current,
                        R.string.wind_b11_2_current
                    )
                12 ->
                    return intArrayOf(
                        R.string.wind_b12_1_current,
                        R.string.wind_b12_2_current
                    )
                else -> {
                    // Out-of-range values are reported and treated as the strongest wind.
                    Logger2.reportException(
                        false, IllegalArgumentException("Not in range [0,12]: $index")
                    )
                    // The report above runs before this assignment, so its message carries the
                    // caller's value; the 12 is matched on the next pass of the loop.
                    index = 12
                }
            }
        }
    }

    /**
     * These are the only ids in this class without a _current or _time_independent suffix. 1
     * returns the thunder_medium set and 2 the thunder_light set. Every other value, 0 and
     * negatives included, returns the five thunder_heavy ids.
     */
    override fun getThunderIds(thunderIntensity: Int): IntArray =
        when (thunderIntensity) {
            1 ->
                intArrayOf(
                    R.string.thunder_medium_1,
                    R.string.thunder_medium_2,
                    R.string.thunder_medium_3,
                    R.string.thunder_medium_4
                )
            2 ->
                intArrayOf(
                    R.string.thunder_light_1,
                    R.string.thunder_light_2,
                    R.string.thunder_light_3
                )
            else ->
                intArrayOf(
                    R.string.thunder_heavy_1,
                    R.string.thunder_heavy_2,
                    R.string.thunder_heavy_3,
                    R.string.thunder_heavy_4,
                    R.string.thunder_heavy_5
                )
        }

    /**
     * A fixed set of 4 _current ids.
     */
    override fun getFogIds(): IntArray =
        intArrayOf(
            R.string.fog_1_current,
            R.string.fog_2_current,
            R.string.fog_3_current,
            R.string.fog_4_current
        )

    override fun getIdsForSpecialTemperature(temp: Double, preciseTemperature: Boolean): Int? {
        // temp goes through AppUtils2.toBoundedDecimal with HALF_UP rounding, and the third
        // argument is 1 when preciseTemperature is set and 0 otherwise. The checks below run in
        // the order 69, then 13, then 3.6, so the first match wins.
        val scaled = AppUtils2.toBoundedDecimal(
            temp, 0, if (preciseTemperature) 1 else 0, RoundingMode.HALF_UP
        )
        // On BigDecimal, == calls equals, which compares scale as well as value: BigDecimal("69")
        // matches 69 but not 69.0. The "6.9" value is tried only for precise input.
        return if (scaled == BigDecimal("69") || (preciseTemperature && scaled == BigDecimal("6.9")))
            R.string.temp_special_69_current
        else {
            // The 13 check compares a double, so scale plays no part from here on.
            val value = scaled.toDouble()
            // The range is half-open: 13.0 and 13.9 match, but 14.0 does not. Other values fall
            // through to the 3.6 test.
            if (value in 13.0..<14.0)
                R.string.temp_special_13_current
            else
                if (preciseTemperature && scaled == BigDecimal("3.6"))
                    // Only precise input can reach this id; anything that fails all three checks
                    // returns null.
                    R.string.temp_special_3p6_current
                else null
        }
    }

}
