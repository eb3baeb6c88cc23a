/*
 * Holds an immutable station record, made of a code, a time-zone name and the time it was fetched,
 * that compares by value and serializes itself for the location cache.
 */
package app.weather.forecast

import app.futures.support.FutureUtils
import app.lson.LsonObject
import app.lson.LsonSerializable
import org.json.JSONObject

class StationData(
    val code: String,
    val timeZone: String,
    val timestamp: Long
) : LsonSerializable {

    override fun getVersion(): Long = 1L

    override fun equals(l: Any?): Boolean {
        if (this === l) return true
        if (l !is StationData) return false

        val l = l as StationData
        if (this.code != l.code) return false
        if (this.timestamp != l.timestamp) return false
        if (this.timeZone != l.timeZone) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        // Folds the 64-bit timestamp by xoring its high and low halves, as Long.hashCode does, so
        // records that are equal hash equally.
        result = 31 * result + (timestamp xor (timestamp ushr 32)).toInt()
        result = 31 * result + timeZone.hashCode()

        return result
    }

    override fun toString(): String {
        return "StationData(code=$code, timestamp=$timestamp, timeZone=$timeZone)"
    }

    override fun writeTo(e: LsonObject) {
        // These key names must match what LocationCodeCache.readMap reads back.
        e.putValue( code, "code" )
        e.putLong( "time", timestamp )
        e.putValue( timeZone, "tZone" )
    }

    override fun toJson(): JSONObject = FutureUtils.toJson(this)
}
