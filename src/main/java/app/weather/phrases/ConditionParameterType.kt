package app.weather.phrases

/**
 * The weather parameter a phrase talks about. The ordinal is the index used by PhraseUtils and the
 * [value] packed into phrase ids (bits 16-23), so the order must stay. [variantCount] is how many
 * variants (strength levels) the parameter has.
 */
enum class ConditionParameterType(@JvmField val key: String, @JvmField val variantCount: Int) {
    TYPE_PARAMETER_COND_SUNNY("sunny", 2),
    TYPE_PARAMETER_COND_MOONY("moony", 2),
    TYPE_PARAMETER_COND_OVERCAST("overcast", 2),
    TYPE_PARAMETER_COND_OVERCAST_NIGHT("overcast_night", 1),
    TYPE_PARAMETER_COND_PARTLY_CLOUDY_DAY("partly_cloudy", 2),
    TYPE_PARAMETER_COND_PARTLY_CLOUDY_NIGHT("partly_cloudy_night", 1),
    TYPE_PARAMETER_COND_RAINY("rain", 4),
    TYPE_PARAMETER_COND_WINDY("windy", 3),
    TYPE_PARAMETER_COND_FOGGY("fog", 1),
    TYPE_PARAMETER_COND_SNOWY("snow", 4),
    TYPE_PARAMETER_COND_SLEET("sleet", 1),
    TYPE_PARAMETER_COND_THUNDER("thunder", 2),
    TYPE_PARAMETER_TEMP("temp", 7),
    TYPE_PARAMETER_WIND("wind", 13),
    ;

    val value: Int get() = ordinal

    val id: Int get() = ordinal

    val displayName: String get() = name

    companion object {
        /** Unknown ids are rejected, since they come from stored phrase ids. */
        @JvmStatic
        fun fromId(id: Int): ConditionParameterType =
            entries.getOrNull(id) ?: throw IllegalArgumentException("Unknown parameter type: $id")
    }
}
