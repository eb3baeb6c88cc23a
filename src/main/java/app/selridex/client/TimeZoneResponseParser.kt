package app.selridex.client

import org.json.JSONObject
import pl.bralavia.funnyweather.selridex.TimeZoneResolutionException

/** Reads the get-time-zone answer into a [TimeZoneResponse]. */
internal object TimeZoneResponseParser {

    /**
     * Parses `{"status":"OK","zoneName":"Europe/Warsaw","gmtOffset":3600,...}`; gmtOffset is in
     * seconds. A missing zone name gives "!invalid!"; a status other than OK fails with a
     * non-retryable resolution error.
     */
    fun parse(response: String): TimeZoneResponse {
        val json = JSONObject(response)
        val status = json.optString("status", "OK")
        if (status != "OK") {
            throw TimeZoneResolutionException("Server answered $status: ${json.optString("message")}", null, false)
        }
        val zoneId = json.optString("zoneName").takeIf { it.isNotEmpty() } ?: "!invalid!"
        return TimeZoneResponse(zoneId, json.getInt("gmtOffset") * 1000)
    }
}
