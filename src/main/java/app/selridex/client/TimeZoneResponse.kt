/*
 * Parsed lookup result: zone id and GMT offset in milliseconds.
 */
package app.selridex.client

internal data class TimeZoneResponse(
    val zoneId: String,
    val gmtOffsetMillis: Int,
) {
    override fun toString(): String = "Response(zoneId=$zoneId, gmtOffsetMillis=$gmtOffsetMillis)"
}
