/*
 * Keeps up to 64 station lookups keyed by location in an LRU cache and converts them to and from
 * the Lson format. The no-argument constructor starts empty on the superclass's access-order map.
 * The Lson constructor rebuilds the map with readMap and counts its entries into currentSize.
 * Building and writing entries happen inside the superclass lock.
 */
package app.weather.forecast

import app.cache.LruCache2
import app.lson.LsonObject
import app.lson.LsonSerializable
import app.futures.support.FutureUtils
import app.platform.createJsonException
import app.serial.SerialInfo
import app.serial.SerialPayload
import kotlin.concurrent.read
import kotlin.concurrent.write
import org.json.JSONObject
import weather.codec.WeatherRawUtils as LsonMaps
import pl.bralavia.funnyweather.lson.LsonException
import pl.bralavia.funnyweather.llocation.LLocation

class LocationCodeCache : LruCache2<LLocation?, StationData?>, LsonSerializable, SerialPayload {

    val entries: LinkedHashMap<LLocation?, StationData?>

    var sizeComputed = false

    constructor() : super() {
        entries = lock.write {
            maxSize = 64
            accessOrderMap
        }
    }

    constructor(e: LsonObject) : super() {
        entries = lock.write {
            maxSize = 64
            val map = readMap(e)
            // sizeComputed stops the count being added twice; three stored entries raise
            // currentSize by three.
            if (!sizeComputed) {
                for ((key, value) in map) {
                    currentSize++
                }
                sizeComputed = true
            }
            map
        }
    }

    override val typeName: String
        get() = "LLocationCodeLru"


    override fun getVersion(): Long = 1L

    override fun prepare(serial: SerialInfo) {

    }

    override fun writeTo(e: LsonObject) {
        // Serialized under the read lock so entries cannot change partway through the write.
        this.lock.read {
            LsonMaps.writeMap(e, entries)
        }
    }

    /**
     * Expects a "map" array of objects holding "key" and "val"; a missing array throws. A missing
     * key or val becomes null and then fails the null check below, so a loaded cache never holds
     * null keys or values. Each val needs code, time and tZone, the names StationData.writeTo
     * writes.
     */
    fun readMap(e: LsonObject): LinkedHashMap<LLocation?, StationData?> {
        val entryList = LsonObject.optJsonArray((e.json as JSONObject).opt("map"), "map")

        val map: LinkedHashMap<LLocation?, StationData?>
        map = entryList?.let { entryList ->
            val out = LinkedHashMap<LLocation?, StationData?>()

            for (s in 0 ..< entryList.length()) {
                entryList.getJSONObject(s).also { entry ->

                    val locationJson = LsonObject.optJsonObject(entry.opt("key"), null)
                    val location = locationJson?.let { LLocation(LsonObject(it)) }

                    val cityCodeJson = LsonObject.optJsonObject(entry.opt("val"), null)
                    val cityCode = if(cityCodeJson == null) null else {
                        val json = LsonObject(cityCodeJson)
                        StationData(
                            code = json.getRequiredString("code"),
                            timestamp = (json.json as JSONObject).getLong("time"),
                            timeZone = json.getRequiredString("tZone")
                        )
                    }

                    out.put( location, cityCode )
                }
            }

            out
        } ?: throw createJsonException("Null map", null)

        if(map.isNullOrEmpty().not()) {
            for((k, v) in map) {
                if(k == null || v == null) {
                    throw LsonException("The serialized data shall not contain null elements.")
                }
            }
        }

        return map
    }

    override fun toJson(): JSONObject = FutureUtils.toJson(this)
}
