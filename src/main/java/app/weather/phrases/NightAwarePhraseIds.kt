/*
 * Builds cloud-cover phrase lists for the future time type by combining night phrases from the
 * custom phrase source with fixed day string resource IDs. Every other table comes from
 * PhraseIdTable. For each CloudCover, getCloudIdsWithNight picks a night-flavoured PhraseKey, asks
 * source.customPhrases for the matching IDs, and hands both arrays to mergeTexts. createSource
 * supplies a FutureIconFactory fixed to TYPE_TIME_FUTURE.
 */
package app.weather.phrases

import android.content.Context
import app.weather.bundle.CloudCover
import pl.bralavia.funnyweather.shared.R

class NightAwarePhraseIds(context: Context, lookup: PhraseLookup?) :
    PhraseIdTable(context, lookup), IconCatalog {
    override fun getCloudIdsWithNight(clouds: CloudCover): IntArray {
        val customSource = source.customPhrases
        // The cloud level serves as the phrase variant for CLEAR, FEW_CLOUDS and PARTLY_CLOUDY,
        // while the OVERCAST branch passes timeType, which is 0.
        val phraseVariant = clouds.level
        val night: IntArray
        val day: IntArray?
        val timeType = 0
        val tt = ContentType.TYPE_TIME_FUTURE
        // The when is a statement, so the compiler demands that every branch assign both night and
        // day before the merge below; each branch sets both.
        when (clouds) {
            CloudCover.CLEAR -> {
                // CLEAR and FEW_CLOUDS ask for the same moony key, so at equal levels they get the
                // same night IDs and differ only in their day pair.
                night = customSource.collectCustomIds(
                    PhraseKey(
                        tt,
                        ConditionParameterType.TYPE_PARAMETER_COND_MOONY,
                        phraseVariant
                    )
                )
                day = intArrayOf(R.string.clear_1_time_independent, R.string.clear_2_time_independent)
            }

            CloudCover.FEW_CLOUDS -> {
                night = customSource.collectCustomIds(
                    PhraseKey(
                        tt,
                        ConditionParameterType.TYPE_PARAMETER_COND_MOONY,
                        phraseVariant
                    )
                )
                day = intArrayOf(
                    R.string.few_clouds_1_time_independent,
                    R.string.few_clouds_3_future
                )
            }

            CloudCover.PARTLY_CLOUDY -> {
                night = customSource.collectCustomIds(
                    PhraseKey(
                        tt,
                        ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_NIGHT,
                        phraseVariant
                    )
                )
                day = intArrayOf(
                    R.string.partly_cloudy_2_future,
                    R.string.partly_cloudy_3_future
                )
            }

            CloudCover.OVERCAST -> {
                night = customSource.collectCustomIds(
                    PhraseKey(
                        tt,
                        ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST_NIGHT,
                        timeType
                    )
                )
                day = intArrayOf(
                    R.string.overcast_1_time_independent,
                    R.string.overcast_night_1_time_independent,
                    R.string.overcast_2_time_independent,
                    R.string.overcast_11_future
                )
            }
        }
        // Night IDs go first and day IDs second, and the merged array is returned unchanged.
        return mergeTexts(night, day)
    }

    override fun createSource(context: Context): PhraseSource {
        return FutureIconFactory(context, ContentType.TYPE_TIME_FUTURE)
    }
}
