package app.json

import app.lson.LsonObject
import app.lson.LsonSerializable
import org.json.JSONObject

object JsonEncoder {

    /**
     * Encodes [lsonable] through its writeTo; the class version is stored under "lson_cls_ver"
     * when writeTo doesn't store it itself (LsonObject.checkVersion reads it back).
     */
    @JvmStatic
    fun encode(lsonable: LsonSerializable): JSONObject {
        val json = JSONObject()
        lsonable.writeTo(LsonObject(json))
        if (!json.has("lson_cls_ver")) {
            json.put("lson_cls_ver", lsonable.version)
        }
        return json
    }
}
