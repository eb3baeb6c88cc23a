package parsing

import org.json.JSONException
import org.json.JSONObject

/** A parsed JSON object; getters throw JSONException for missing or mistyped fields. */
class JsonDocument(@JvmField val obj: JSONObject) {
    fun getInt(name: String): Int = obj.getInt(name)
    fun getLong(name: String): Long = obj.getLong(name)
    fun getString(name: String): String = obj.getString(name)
    fun has(name: String): Boolean = obj.has(name)
}

object JsonParsing {
    /** @throws JSONException when [raw] is not a JSON object. */
    @JvmStatic
    fun parse(raw: String): JsonDocument = JsonDocument(JSONObject(raw))
}
