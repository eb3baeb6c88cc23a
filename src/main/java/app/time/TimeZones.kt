package app.time

import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import pl.bralavia.commons.ImmutableTimeZone

/**
 * Makes [ImmutableTimeZone]s. Zones are cached by ID, so equal zones share one instance
 * ([canonical]).
 */
object TimeZones {

    private val cache = ConcurrentHashMap<String, ImmutableTimeZone>()

    /**
     * The zone for [id], either a tz database name ("Europe/Warsaw") or a custom "GMT+hh:mm" one.
     * @throws IllegalArgumentException when the ID names no zone.
     */
    @JvmStatic
    fun forId(id: String): ImmutableTimeZone {
        cache[id]?.let { return it }
        val zone = TimeZone.getTimeZone(id)
        // getTimeZone falls back to GMT for IDs it doesn't know.
        if (zone.id == "GMT" && id != "GMT") {
            throw IllegalArgumentException("Unknown time zone: $id")
        }
        return canonical(ImmutableTimeZone(zone)).also { cache.putIfAbsent(id, it) }
    }

    @JvmStatic
    fun fromId(id: String): ImmutableTimeZone = forId(id)

    /** Time zone names as given by weather providers. */
    @JvmStatic
    fun parseTimeZone(name: String): ImmutableTimeZone = forId(name.trim())

    @JvmStatic
    fun toImmutable(zone: TimeZone): ImmutableTimeZone = canonical(ImmutableTimeZone(zone))

    @JvmStatic
    fun toImmutableZone(zone: TimeZone): ImmutableTimeZone = toImmutable(zone)

    /** The cached instance equal to [zone], caching [zone] itself when there is none yet. */
    @JvmStatic
    fun canonical(zone: ImmutableTimeZone): ImmutableTimeZone {
        val cached = cache.putIfAbsent(zone.id, zone) ?: return zone
        return if (cached == zone) cached else zone
    }
}
