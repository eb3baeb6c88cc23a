/*
 * Supplies string-resource ids of "tomorrow" phrases for cloud cover, rain, snow, fog, temperature
 * band, Beaufort wind, windy weather and sleet, with category 2 and a factory built for
 * TYPE_TIME_TOMORROW. None of these overrides calls the parent, so each list replaces the
 * parent's. Several wind entries use ids with a "future" suffix next to tomorrow-only ones. Rain
 * and snow intensities beyond the listed cases fall into the heavy lists, and a wind value outside
 * 0 to 12 is reported and treated as 12.
 */
package app.weather.phrases

import android.content.Context
import app.log.Logger2
import app.weather.bundle.CloudCover
import pl.bralavia.funnyweather.shared.R
import app.weather.display.TemperatureBand

class TomorrowPhraseSource(context: Context, phraseLookup: PhraseLookup?) :
    FutureIconCatalog(context, phraseLookup) {
    /**
     * The Today source returns 1 here.
     */
    override fun getCategory(): Int = 2

    override fun createSource(context: Context): FutureIconFactory {
        return FutureIconFactory(context, ContentType.TYPE_TIME_TOMORROW)
    }

    /**
     * Only these four cloud values are handled; any other value throws
     * NoWhenBranchMatchedException.
     */
    override fun getCloudIds(clouds: CloudCover): IntArray {
        when (clouds) {
            CloudCover.CLEAR -> return intArrayOf(
                R.string.clear_1_tomorrow,
                R.string.clear_2_tomorrow,
                R.string.clear_3_tomorrow,
                R.string.clear_4_tomorrow
            )

            CloudCover.FEW_CLOUDS -> return intArrayOf(
                R.string.few_clouds_1_tomorrow,
                R.string.few_clouds_2_tomorrow
            )

            CloudCover.PARTLY_CLOUDY -> return intArrayOf(
                R.string.partly_cloudy_1_tomorrow,
                R.string.partly_cloudy_2_tomorrow
            )

            CloudCover.OVERCAST -> return intArrayOf(
                R.string.overcast_1_tomorrow,
                R.string.overcast_2_tomorrow,
                R.string.overcast_3_tomorrow,
                R.string.overcast_4_tomorrow,
                R.string.overcast_5_tomorrow
            )

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Intensities 0, 1 and 2 have their own lists. Any other value, whether 3, 7 or -1, gets the
     * heavy-rain list.
     */
    public override fun getRainIds(intensity: Int): IntArray {
        when (intensity) {
            0 -> return intArrayOf(
                R.string.rain_light_1_tomorrow,
                R.string.rain_light_2_tomorrow
            )

            1 -> return intArrayOf(
                R.string.rain_med_light_2_tomorrow,
                R.string.rain_med_light_3_tomorrow,
                R.string.rain_med_light_4_tomorrow,
                R.string.rain_med_light_5_tomorrow
            )

            2 -> return intArrayOf(
                R.string.rain_med_1_tomorrow,
                R.string.rain_med_2_tomorrow,
                R.string.rain_med_3_tomorrow
            )

            else -> return intArrayOf(
                R.string.rain_heavy_1_tomorrow,
                R.string.rain_heavy_7_tomorrow
            )
        }
    }

    /**
     * Intensities 0 and 1 have their own lists. Every other value, including negative ones, gets
     * the heavy-snow list.
     */
    public override fun getSnowIds(intensity: Int): IntArray {
        when (intensity) {
            0 -> return intArrayOf(
                R.string.snow_light_1_tomorrow,
                R.string.snow_light_2_tomorrow
            )

            1 -> return intArrayOf(
                R.string.snow_med_1_tomorrow,
                R.string.snow_med_2_tomorrow
            )

            else -> return intArrayOf(
                R.string.snow_heavy_1_tomorrow,
                R.string.snow_heavy_2_tomorrow
            )
        }
    }

    /**
     * Fog has no intensity, so the same two ids are always returned.
     */
    public override fun getFogIds(): IntArray {
        return intArrayOf(
            R.string.fog_1_tomorrow,
            R.string.fog_2_tomorrow
        )
    }

    /**
     * Unlike the Today source, this returns only tomorrow ids and does not add the parent's
     * temperature list.
     */
    public override fun getTemperatureIds(band: TemperatureBand): IntArray {
        when (band) {
            TemperatureBand.VERY_COLD -> return intArrayOf(
                R.string.temp_very_cold_1_tomorrow,
                R.string.temp_very_cold_2_tomorrow,
                R.string.temp_very_cold_3_tomorrow,
                R.string.temp_very_cold_4_tomorrow
            )

            TemperatureBand.COLD -> return intArrayOf(
                R.string.temp_cold_1_tomorrow,
                R.string.temp_cold_2_tomorrow,
                R.string.temp_cold_3_tomorrow,
                R.string.temp_cold_4_tomorrow
            )

            TemperatureBand.COOL -> return intArrayOf(
                R.string.temp_cool_1_tomorrow,
                R.string.temp_cool_2_tomorrow,
                R.string.temp_cool_3_tomorrow,
                R.string.temp_cool_4_tomorrow,
                R.string.temp_cool_5_tomorrow
            )

            TemperatureBand.NORMAL -> return intArrayOf(
                R.string.temp_medium_1_tomorrow,
                R.string.temp_medium_2_tomorrow,
                R.string.temp_medium_3_tomorrow,
                R.string.temp_medium_4_tomorrow
            )

            TemperatureBand.WARM -> return intArrayOf(
                R.string.temp_warm_1_tomorrow,
                R.string.temp_warm_2_tomorrow,
                R.string.temp_warm_3_tomorrow,
                R.string.temp_warm_4_tomorrow
            )

            TemperatureBand.HOT -> return intArrayOf(
                R.string.temp_hot_1_tomorrow,
                R.string.temp_hot_2_tomorrow,
                R.string.temp_hot_3_tomorrow,
                R.string.temp_hot_4_tomorrow
            )

            TemperatureBand.VERY_HOT -> return intArrayOf(
                R.string.temp_very_hot_1_tomorrow,
                R.string.temp_very_hot_2_tomorrow,
                R.string.temp_very_hot_3_tomorrow,
                R.string.temp_very_hot_4_tomorrow
            )

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Each Beaufort number from 0 to 12 maps to exactly two ids.
     */
    public override fun getWindIds(windBeaufort: Int): IntArray {
        when (windBeaufort) {
            0 -> return intArrayOf(R.string.wind_b0_1_tomorrow, R.string.wind_b0_2_tomorrow)
            1 -> return intArrayOf(R.string.wind_b1_1_tomorrow, R.string.wind_b2_2_tomorrow)
            2 -> return intArrayOf(R.string.wind_b2_1_future, R.string.wind_b2_2_future)
            3 -> return intArrayOf(R.string.wind_b3_1_future, R.string.wind_b3_2_future)
            4 -> return intArrayOf(R.string.wind_b4_1_future, R.string.wind_b4_2_future)
            5 -> return intArrayOf(R.string.wind_b5_1_future, R.string.wind_b5_2_future)
            6 -> return intArrayOf(R.string.wind_b6_1_tomorrow, R.string.wind_b6_2_tomorrow)
            7 -> return intArrayOf(R.string.wind_b7_1_future, R.string.wind_b7_2_future)
            8 -> return intArrayOf(R.string.wind_b8_1_future, R.string.wind_b8_2_future)
            9 -> return intArrayOf(R.string.wind_b9_1_future, R.string.wind_b9_2_future)
            10 -> return intArrayOf(R.string.wind_b10_1_future, R.string.wind_b10_2_future)
            11 -> return intArrayOf(R.string.wind_b11_1_future, R.string.wind_b11_2_future)
            12 -> return intArrayOf(R.string.wind_b12_1_future, R.string.wind_b12_1_tomorrow)
            else -> {
                // For example, 13 or -1 is reported and then gets the same ids as 12. The
                // recursive call ends at once because 12 is in range.
                Logger2.reportException(
                    false,
                    IllegalArgumentException("Not in range [0,12]: $windBeaufort")
                )
                // Out-of-range values fall back to the strongest wind.
                return getWindIds(12)
            }
        }
    }

    /**
     * A fixed list of four ids, independent of the wind strength.
     */
    public override fun getWindyIds(): IntArray {
        return intArrayOf(
            R.string.windy_condition_1_tomorrow,
            R.string.windy_condition_2_tomorrow,
            R.string.windy_condition_3_tomorrow,
            R.string.windy_condition_4_tomorrow
        )
    }

    /**
     * A fixed list of two ids, with no intensity parameter.
     */
    public override fun getSleetIds(): IntArray {
        return intArrayOf(
            R.string.sleet_1_tomorrow,
            R.string.sleet_2_tomorrow
        )
    }
}
