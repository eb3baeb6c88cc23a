/*
 * Holds current conditions plus daily forecasts for a widget. It serializes them as version 1 Lson
 * under the "current" and "dailies" keys, and toJson goes through FutureUtils.
 */
package pl.bralavia.funnyweather.support

import app.lson.LsonObject
import app.lson.LsonSerializable
import org.json.JSONObject
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily
import app.futures.support.FutureUtils

data class LFWidgetWeather(
    val current: ImmutableLFWeatherCurrent,
    val dailies: List<ImmutableLFWeatherDaily>
) : LsonSerializable {
    fun hasEnoughDailies() = dailies.size >= 4

    /**
     * The newer current always wins, but the other's dailies replace these only when it has at
     * least four. Merging in one with two dailies keeps this one's list.
     */
    fun merge(other: LFWidgetWeather): LFWidgetWeather {
        return LFWidgetWeather(
            current = other.current,
            dailies = if (other.hasEnoughDailies()) other.dailies else dailies
        )
    }

    override fun toJson(): JSONObject = FutureUtils.toJson(this)

    override fun getVersion() = 1L

    override fun writeTo(writer: LsonObject) {
        with (writer) {
            putObject("current", current)
            putObjectArray("dailies", dailies.toTypedArray())
        }
    }
}
