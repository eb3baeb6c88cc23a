package serialization

import org.json.JSONObject
import pl.bralavia.funnyweather.AppUpdateInfo

/** Writes small records as JSON, in the form their readers parse (see BaseApplication). */
object UnitSerializer {
    @JvmStatic
    fun serialize(info: AppUpdateInfo): String = JSONObject()
        .put("fromVersion", info.fromVersion)
        .put("toVersion", info.toVersion)
        .put("timestamp", info.timestamp)
        .toString()
}
