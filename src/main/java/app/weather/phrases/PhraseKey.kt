/*
 * Identifies a phrase slot by time type, condition parameter type and an integer variant,
 * defaulting to current time, sunny and variant 0. encode packs the three values into the upper
 * bytes of an Int, and equals compares those packed values. describe turns a key into a localized
 * label built from resource string arrays, adding the user's chosen speed unit for wind.
 */
package app.weather.phrases

import android.content.Context
import androidx.preference.PreferenceManager
import app.util4.AppUtils2
import java.util.Locale
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.shared.R

class PhraseKey @JvmOverloads constructor(
    var timeType: ContentType = ContentType.TYPE_TIME_CURRENT,
    var parameterType: ConditionParameterType = ConditionParameterType.TYPE_PARAMETER_COND_SUNNY,
    var variant: Int = 0
) {

    /**
     * Copy constructor. It takes the three field values of another key, so the two keys can then
     * be changed independently.
     */
    constructor(key: PhraseKey) : this(key.timeType, key.parameterType, key.variant) {
    }

    /**
     * ORs the fields onto flag: timeType.value into bits 24-31, parameterType.value into bits
     * 16-23 and variant into bits 8-15, leaving the low byte for flag. For example, values 3, 5
     * and 1 with flag 0 give 0x03050100. A variant above 255 would spill into the parameter byte.
     */
    fun encode(flag: Int): Int {
        var i = flag

        i = i or (timeType.value shl 24)
        i = i or (parameterType.value shl 16)
        i = i or (variant shl 8)
        return i
    }

    /**
     * Two keys are equal when their encodings with a zero flag match, so only the three fields
     * count.
     */
    override fun equals(obj: Any?): Boolean {
        return if (obj !is PhraseKey) {
            false
        } else obj.encode(0) == encode(0)
    }

    /**
     * Same as ((17*31 + time)*31 + param)*31 + variant. For example, time 1, param 2 and variant 0
     * give 528*961 + 62 = 507470.
     */
    override fun hashCode(): Int {
        return (527 + timeType.value) * 31 * 31 + parameterType.value * 31 + variant
    }

    override fun toString(): String {
        return super.toString() + " {" + timeType.displayName +
        ", " + parameterType.displayName +
        ": " + variant + "}"
    }

    fun describe(context: Context): String {
        val sb = StringBuilder(64)
        val res = context.resources
        // Indexes R.array.content_type as current 0, future 1, today 2, tomorrow 3, so the
        // resource array must keep that order.
        sb.append(
            when (timeType) {
                ContentType.TYPE_TIME_CURRENT -> res.getStringArray(R.array.content_type)[0]
                ContentType.TYPE_TIME_TODAY -> res.getStringArray(R.array.content_type)[2]
                ContentType.TYPE_TIME_TOMORROW -> res.getStringArray(R.array.content_type)[3]
                ContentType.TYPE_TIME_FUTURE -> res.getStringArray(R.array.content_type)[1]
            }
        )
        sb.append(", ")
        // Each branch picks an entry of R.array.condition_parameter_type, some using variant to
        // choose between neighbouring entries. For SNOWY any variant of 3 or more maps to 13, and
        // for WINDY any variant of 2 or more maps to 22.
        when (parameterType) {
            ConditionParameterType.TYPE_PARAMETER_COND_SUNNY -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[if (variant == 0) 0 else 1])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_MOONY -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[if (variant == 0) 5 else 6])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_NIGHT -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[4])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST_NIGHT -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[9])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_PARTLY_CLOUDY_DAY -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[if (variant == 0) 2 else 3])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_OVERCAST -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[if (variant == 0) 7 else 8])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_SNOWY -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[when (variant) {
                    0 -> 10
                    1 -> 11
                    2 -> 12
                    else -> 13
                }])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_SLEET -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[14])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_RAINY -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[15])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_THUNDER -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[if (variant == 0) 17 else 18])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_FOGGY -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[19])
            }
            ConditionParameterType.TYPE_PARAMETER_COND_WINDY -> {
                sb.append(res.getStringArray(R.array.condition_parameter_type)[when (variant) {
                    0 -> 20
                    1 -> 21
                    else -> 22
                }])
            }
            ConditionParameterType.TYPE_PARAMETER_TEMP -> {
                sb.append(res.getString(R.string.temperature))
                sb.append(", ")
                // The variant indexes the array directly, so a value outside the array throws
                // ArrayIndexOutOfBoundsException.
                sb.append(res.getStringArray(R.array.temperature_variants)[variant])
            }
            ConditionParameterType.TYPE_PARAMETER_WIND -> {
                sb.append(res.getString(R.string.wind))
                sb.append(", ")

                val windPattern: String = res.getStringArray(R.array.wind_variants)[variant]
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
                // The !! throws NullPointerException if no wind unit is read.
                val windSpeedUnit = LocationHelper.readWindUnit(sharedPreferences)!!
                // The variant is treated as a Beaufort force, converted by beaufortToMps, then
                // through the unit's convert, before localized formatting.
                val windMps = LocationHelper.beaufortToMps(variant)
                val windValue = AppUtils2.formatLocalized(0, 1, windSpeedUnit.convert(windMps))
                val windString = windValue + " " + windSpeedUnit.symbol

                sb.append(windPattern.format(Locale.getDefault(), windString))
            }
        }
        return sb.toString()
    }
}
