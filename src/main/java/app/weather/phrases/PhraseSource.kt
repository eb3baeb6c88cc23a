package app.weather.phrases

import android.content.Context
import app.weather.bundle.CloudCover
import app.weather.display.TemperatureBand

/**
 * The user's custom phrases for one time type: the ids stored in [customPhrases] under a
 * PhraseKey of [contentType], the parameter and its variant.
 */
open class PhraseSource(context: Context, @JvmField val contentType: ContentType) : IconProvider {
    @JvmField
    val customPhrases: CustomTextPool = CustomTextPool.getInstance(context)

    private fun ids(type: ConditionParameterType, variant: Int): IntArray =
        customPhrases.collectCustomIds(PhraseKey(contentType, type, variant))

    /** The band's ordinal is used as the key variant. */
    override fun getTemperatureIds(band: TemperatureBand): IntArray =
        ids(ConditionParameterType.TYPE_PARAMETER_TEMP, band.ordinal)

    /** Clear and few clouds both use the sunny key; overcast always uses variant 0. */
    override fun getCloudIds(clouds: CloudCover): IntArray = when (clouds) {
        CloudCover.CLEAR, CloudCover.FEW_CLOUDS -> ids(ConditionParameterType.TYPE_PARAMETER_COND_SUNNY, clouds.level)
        CloudCover.PARTLY_CLOUDY -> ids(ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_DAY, clouds.level)
        CloudCover.OVERCAST -> ids(ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST, 0)
    }

    override fun getSleetIds(): IntArray = ids(ConditionParameterType.TYPE_PARAMETER_COND_SLEET, 0)

    override fun getWindyIds(): IntArray = ids(ConditionParameterType.TYPE_PARAMETER_COND_WINDY, 0)

    override fun getSnowIds(level: Int): IntArray = ids(ConditionParameterType.TYPE_PARAMETER_COND_SNOWY, level)

    override fun getRainIds(level: Int): IntArray = ids(ConditionParameterType.TYPE_PARAMETER_COND_RAINY, level)

    override fun getFogIds(): IntArray = ids(ConditionParameterType.TYPE_PARAMETER_COND_FOGGY, 0)

    override fun getWindIds(beaufort: Int): IntArray = ids(ConditionParameterType.TYPE_PARAMETER_WIND, beaufort)
}
