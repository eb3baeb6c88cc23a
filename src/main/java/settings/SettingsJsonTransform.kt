package settings

import callbacks.SharedCallbacks
import org.json.JSONObject

/** Turns a settings JSON document of one settings version into [Settings]. */
interface SettingsJsonTransform {
    fun buildFromJson(timeProvider: SharedCallbacks, json: JSONObject): Settings
}
