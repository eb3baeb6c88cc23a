/*
 * Turns LSON objects into widget weather models. The full reader parses its "current" field
 * through the shared current-only instance, so a change to kind 1 also changes how full payloads
 * are read.
 */
package pl.bralavia.funnyweather.support

import app.lson.LsonDeserializer
import app.lson.LsonObject
import org.json.JSONException
import org.json.JSONObject
import app.platform.createJsonException
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherCurrent
import pl.bralavia.funnyweather.lfweather.ImmutableLFWeatherDaily

/**
 * Kind 0 reads a full LFWidgetWeather; any other kind reads only the current conditions.
 */
class WidgetSerializer(private val kind: Int) : LsonDeserializer {
    override fun deserialize(json: LsonObject): Any {
        return when (kind) {
            0 -> {
                // A missing current object fails the whole parse with a JSONException with an
                // empty message.
                val current = json.getObject("current", currentDeserializer) as ImmutableLFWeatherCurrent?
                if (current == null) throw JSONException("")
                // dailies is read from the raw JSONObject; an element that optJsonObject returns
                // as null becomes a null slot here rather than failing straight away.
                val array = LsonObject.optJsonArray((json.json as JSONObject).opt("dailies"), "dailies")
                val dailys = if (array == null) null else Array(array.length()) { i ->
                    val item = LsonObject.optJsonObject(array.get(i), null)
                    if (item == null) null else ImmutableLFWeatherDaily(LsonObject(item))
                }
                LsonObject.checkPresent(dailys, "dailies")
                val list = dailys!!.toList()
                // Null entries in the array are rejected as malformed input
                val checked = try {
                    list.requireNoNulls()
                } catch (e: Throwable) {
                    // Any failure from requireNoNulls is rethrown through createJsonException, so
                    // [d0, null] fails the whole parse instead of dropping one day.
                    throw createJsonException(null, e)
                }
                LFWidgetWeather(current, checked)
            }

            else -> ImmutableLFWeatherCurrent(json)
        }
    }

    companion object {
        /**
         * Both instances are created once with the class, and weatherDeserializer calls
         * currentDeserializer during each parse.
         */
        val weatherDeserializer = WidgetSerializer(0)
        val currentDeserializer = WidgetSerializer(1)
    }
}
