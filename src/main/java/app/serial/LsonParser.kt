package app.serial

import app.lson.LsonObject
import org.json.JSONException
import org.json.JSONObject

/** Reads stored LSON text. */
object LsonParser {

    /** Parses [text] as one LSON object; text that is no JSON object throws JSONException. */
    @JvmStatic
    @Throws(JSONException::class)
    fun parse(text: String): LsonObject = LsonObject(JSONObject(text))
}
