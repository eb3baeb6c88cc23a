package app.lson

import com.google.gson.Gson
import org.json.JSONObject

/**
 * Turns objects into the text stored in preferences and back. [LsonSerializable] objects are
 * written in the LSON envelope (`className`, `version`, `data`) that [LsonObject] unwraps; plain
 * data classes (e.g. PurchaseData) go through Gson.
 */
object LsonUtils {

    private val gson: Gson by lazy(LazyThreadSafetyMode.PUBLICATION) { Gson() }

    @JvmStatic
    fun toJson(value: LsonSerializable): JSONObject {
        val data = JSONObject()
        value.writeTo(LsonObject(data))
        val envelope = JSONObject()
        envelope.put("className", value.javaClass.name)
        envelope.put("version", value.version)
        envelope.put("data", data)
        return envelope
    }

    @JvmStatic
    fun serialize(value: Any): String =
        if (value is LsonSerializable) value.toJson().toString() else gson.toJson(value)

    @JvmStatic
    fun <T> deserialize(text: String, type: Class<T>): T = gson.fromJson(text, type)
}
