package jsonio

import app.lson.LsonObject
import org.json.JSONException
import org.json.JSONObject

object JsonDecoding {
    /** Parses [json] as a JSON object; malformed text throws JSONException. */
    @JvmStatic
    @Throws(JSONException::class)
    fun decode(json: String): LsonObject = LsonObject(JSONObject(json))
}
