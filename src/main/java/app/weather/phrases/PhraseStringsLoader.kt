/*
 * Builds a map from string-resource names to their resolved texts. It reflects over the public
 * fields of R.string plus any extra fields passed in, reads each field's int id and resolves it
 * with the context. A field whose read fails is reported and maps to an empty string.
 */
package app.weather.phrases

import android.content.Context
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter
import logging.LogLevel
import java.lang.reflect.Field

abstract class PhraseStringsLoader {
    companion object {
        val conditionPrefixes: Set<String> = setOf(
            "snow_",
            "sleet_",
            "fog_",
            "clear_",
            "few_clouds_",
            "partly_cloudy_",
            "cloudy_",
            "overcast_",
            "windy_condition_",
            "thunder_",
            "rain_"
        )

        fun getAllStrings(context: Context, fieldReflections: List<Field>?): HashMap<String, String> {
            val allFields: MutableList<Field?> = ArrayList<Field?>(1024)
            // getFields returns only public fields. Their values are read later with get(null),
            // which works for static fields.
            allFields.addAll(R.string::class.java.getFields().asIterable())
            if (fieldReflections != null) {
                allFields.addAll(fieldReflections)
            }
            val buffer = MutableList<Pair<String, String>>(allFields.size) { index ->
                val field = allFields[index]
                val stringName = field!!.getName()
                val stringValue = try {
                    // A value that is not an Int maps to an empty string, and nothing is reported.
                    val obj = field.get(null)
                    (obj as? Int)?.let { return@let context.getString(it) } ?: ""
                } catch (e: Exception) {
                    ErrorReporter.report(
                        LogLevel.FRAMEWORK_ERROR,
                        "PhrasesReflection",
                        "getAllStrings: ",
                        e,
                        false
                    )
                    ""
                }
                return@MutableList Pair(stringName, stringValue)
            }

            // Capacity is sized for the default 0.75 load factor so the map never rehashes; 1000
            // fields give 1000 / 0.75 = 1333, plus 1 = 1334. Fields are inserted in order, so an
            // extra field with the same name as an R.string field overwrites it.
            return HashMap<String, String>((allFields.size / 0.75f).toInt() + 1).apply {
                for ((key, value) in buffer) {
                    this[key] = value
                }
            }
        }
    }
}
