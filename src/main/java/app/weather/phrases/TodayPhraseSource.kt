/*
 * Supplies string-resource ids of "today" phrases for cloud cover, rain intensity and temperature
 * band, with category 1 and a factory built for TYPE_TIME_TODAY. Cloud lists and rain intensities
 * 0 to 3 replace the parent's lists. Any other rain intensity uses the parent's list. Temperature
 * ids are the parent's list followed by today-only ids. getCloudIdsWithNight offers
 * time-independent and future ids through mergeTexts.
 */
package app.weather.phrases

import android.content.Context
import app.weather.bundle.CloudCover
import pl.bralavia.funnyweather.shared.R
import app.weather.display.TemperatureBand

class TodayPhraseSource(context: Context, phraseLookup: PhraseLookup?) :
    FutureIconCatalog(context, phraseLookup), IconCatalog {
    /**
     * The Tomorrow source returns 2 here.
     */
    override fun getCategory(): Int = 1

    override fun createSource(context: Context): FutureIconFactory {
        return FutureIconFactory(context, ContentType.TYPE_TIME_TODAY)
    }

    override fun getCloudIds(clouds: CloudCover): IntArray {
        // Only these four cloud values are handled; any other value throws
        // NoWhenBranchMatchedException.
        when (clouds) {
            CloudCover.CLEAR -> return intArrayOf(
                R.string.clear_1_today,
                R.string.clear_2_today
            )

            CloudCover.FEW_CLOUDS -> return intArrayOf(R.string.few_clouds_1_today)
            CloudCover.PARTLY_CLOUDY -> return intArrayOf(R.string.partly_cloudy_1_today)
            CloudCover.OVERCAST -> return intArrayOf(
                R.string.overcast_1_today,
                R.string.overcast_2_today,
                R.string.overcast_3_today
            )

            else -> throw NoWhenBranchMatchedException()
        }
    }

    override fun getCloudIdsWithNight(clouds: CloudCover): IntArray {
        // The first argument to mergeTexts is empty, so only the ids listed below are offered.
        val currentIds = intArrayOf()
        var newIds: IntArray?
        when (clouds) {
            CloudCover.CLEAR -> newIds = intArrayOf(
                R.string.clear_1_time_independent,
                R.string.clear_2_time_independent
            )

            CloudCover.FEW_CLOUDS -> newIds = intArrayOf(
                R.string.few_clouds_1_time_independent,
                R.string.few_clouds_3_future
            )

            CloudCover.PARTLY_CLOUDY -> newIds = intArrayOf(
                R.string.partly_cloudy_2_future,
                R.string.partly_cloudy_3_future
            )

            // Overcast is the only case that adds an explicitly night-tagged id.
            CloudCover.OVERCAST -> {
                newIds = intArrayOf(
                    R.string.overcast_1_time_independent,
                    R.string.overcast_night_1_time_independent,
                    R.string.overcast_2_time_independent,
                    R.string.overcast_11_future
                )
            }

            else -> throw NoWhenBranchMatchedException()
        }
        return mergeTexts(currentIds, newIds)
    }

    /**
     * Intensities 0 to 3 are mapped here; any other value, such as 4 or -1, falls back to the
     * parent's list.
     */
    public override fun getRainIds(intensity: Int): IntArray {
        when (intensity) {
            0 -> return intArrayOf(R.string.rain_light_1_today)
            1 -> return intArrayOf(
                R.string.rain_med_light_1_today,
                R.string.rain_med_light_2_today,
                R.string.rain_med_light_3_today
            )

            2 -> return intArrayOf(
                R.string.rain_med_1_today,
                R.string.rain_med_2_today
            )

            3 -> return intArrayOf(R.string.rain_heavy_1_today)
            else -> return super.getRainIds(intensity)
        }
    }

    public override fun getTemperatureIds(band: TemperatureBand): IntArray {
        // The parent's list comes first and the today ids are appended. For example, a parent list
        // of two ids for VERY_COLD gives five ids, with the parent's two first.
        val baseIds = super.getTemperatureIds(band)
        val newIds: IntArray
        when (band) {
            TemperatureBand.VERY_COLD -> newIds = intArrayOf(
                R.string.temp_very_cold_1_today,
                R.string.temp_very_cold_2_today,
                R.string.temp_very_cold_3_today
            )

            TemperatureBand.COLD -> newIds = intArrayOf(
                R.string.temp_cold_1_today
            )

            TemperatureBand.COOL -> newIds = intArrayOf(
                R.string.temp_cool_1_today
            )

            TemperatureBand.NORMAL -> newIds = intArrayOf(
                R.string.temp_medium_1_today
            )

            TemperatureBand.WARM -> newIds = intArrayOf(
                R.string.temp_warm_1_today
            )

            TemperatureBand.HOT -> newIds = intArrayOf(
                R.string.temp_hot_1_today
            )

            TemperatureBand.VERY_HOT -> newIds = intArrayOf(
                R.string.temp_very_hot_1_today
            )

            else -> throw NoWhenBranchMatchedException()
        }
        // The plus operator builds a new array, so neither source array is changed.
        return baseIds + newIds
    }
}
