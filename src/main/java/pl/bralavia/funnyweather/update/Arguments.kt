/*
 * Holds the inputs of one sync run: action, source, location, an id and two flags. It round-trips
 * through Lson, using writeTo and the LsonObject constructor with short keys, and through Parcel,
 * using writeToParcel and CREATOR. Both formats store enums as ordinals, so reordering SyncType,
 * LocationInfo or Location2 entries changes how stored data decodes. hourliesRequest is written to
 * neither format and is rebuilt whenever an instance is created.
 */
package pl.bralavia.funnyweather.update

import android.os.Parcel
import android.os.Parcelable
import app.lson.getEnum
import app.weather.forecast.FillingQuery
import app.lson.LsonObject
import app.lson.LsonSerializable
import org.json.JSONException
import org.json.JSONObject
import app.futures.support.FutureUtils
import pl.bralavia.funnyweather.lson.LsonException
import pl.bralavia.funnyweather.FeatureFlags
import pl.bralavia.funnyweather.Location2
import pl.bralavia.funnyweather.LocationInfo
import app.core.ToStringBuilder
import java.util.UUID

class Arguments(
	@JvmField val action: SyncType, @JvmField val src: LocationInfo,
	@JvmField val location: Location2,
	@JvmField val uuid: String = uuidFor(src),
    @JvmField val isCityAdded: Boolean = false,
    @JvmField val isMorning: Boolean = false,
) : Parcelable, LsonSerializable {

	/**
	 * Built from the current feature flag value and src in every constructor call. It is also left
	 * out of equals and hashCode.
	 */
	@JvmField val hourliesRequest =
        FillingQuery(FeatureFlags.HOURLIES_COUNT.get(), src.queryMode(), src.queryScope)

    /**
     * Reads the keys that writeTo writes. Because uuid is passed explicitly, the stored id is kept
     * and uuidFor does not generate a new one. A missing uid fails in requireUid.
     */
    @Throws(JSONException::class)
    constructor(e: LsonObject): this(
        action = e.getEnum("act", SyncType::class.java, SyncType.entries),
        src = e.getEnum("src", LocationInfo::class.java, LocationInfo.entries),
        location = e.getEnum("loc", Location2::class.java, Location2.entries),
        uuid = e.requireUid(),
        isCityAdded = e.json.getBoolean("ctA"),
        isMorning = e.json.getBoolean("mor")
    )

    final override fun getVersion() = 1L

    override fun toJson(): JSONObject = FutureUtils.toJson(this)

	/**
	 * The printed form leaves out uuid. isMorning appears only for PERIODIC_NOTIFICATION,
	 * isCityAdded only when it is true, and location only when it is not CURRENT_LOCATION.
	 */
	final override fun toString() = ToStringBuilder("WusArgs", 26).apply {
		add(action, "action")
		add(src, "source")
		if (src == LocationInfo.PERIODIC_NOTIFICATION) {
			add(isMorning, "isMorning")
		}
		if (isCityAdded) add(true, "isCityAdded")
		if (location !== Location2.CURRENT_LOCATION) add(location, "location")
	}.toString()

    /**
     * Key names must stay in step with the LsonObject constructor. uid is written through putValue
     * with the value first and the key second.
     */
    override fun writeTo(e: LsonObject) {
        e.putInt("act", action.ordinal)
        e.putInt("src", src.ordinal)
        e.putInt("loc", location.ordinal)
        e.putBoolean("ctA", isCityAdded)
        e.putBoolean("mor", isMorning)
        e.putValue(uuid, "uid")
    }

    /**
     * Compares the six stored fields; hourliesRequest does not take part.
     */
    final override fun equals(other: Any?) = this === other
            || (other is Arguments
                && action == other.action
                && src == other.src
                && location == other.location
                && uuid == other.uuid
                && isCityAdded == other.isCityAdded
                && isMorning == other.isMorning
            )

    /**
     * Combines the same six fields as equals, each step multiplying the running result by 31.
     */
    final override fun hashCode(): Int {
        var result = action.hashCode()
        result = 31 * result + src.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + uuid.hashCode()
        result = 31 * result + isCityAdded.hashCode()
        result = 31 * result + isMorning.hashCode()
        return result
    }

	override fun describeContents() = 0
	override fun writeToParcel(dest: Parcel, flags: Int) {
		// Enums are written as their ordinals, as in writeTo.
		dest.writeInt(action.ordinal)
		dest.writeInt(src.ordinal)
		dest.writeInt(location.ordinal)
		// Written as a nullable string, but createFromParcel asserts non-null with !!.
		dest.writeString(uuid)
		// Booleans are written as ints, 1 or 0, and read back as != 0.
		dest.writeInt(if (isCityAdded) 1 else 0)
		dest.writeInt(if (isMorning) 1 else 0)
	}

	companion object {
		@JvmField val CREATOR: Parcelable.Creator<Arguments> = object : Parcelable.Creator<Arguments> {
			// Reads the fields in exactly the order writeToParcel writes them. An ordinal past the
			// end of an entries list throws IndexOutOfBoundsException.
			override fun createFromParcel(parcel: Parcel): Arguments {
				return Arguments(
					SyncType.entries[parcel.readInt()],
					LocationInfo.entries[parcel.readInt()],
					Location2.entries[parcel.readInt()],
					parcel.readString()!!,
					parcel.readInt() != 0,
					parcel.readInt() != 0
				)
			}

			override fun newArray(size: Int): Array<Arguments?> = arrayOfNulls<Arguments>(size)
		}

		// Alarm-triggered sources share one fixed id instead of a random one.
		private fun uuidFor(source: LocationInfo): String =
			when (source.ordinal) {
				// Sources are matched by ordinal, so reordering LocationInfo entries changes
				// which ones share the fixed id.
				10, 11, 14 -> "no_uuid_for_alarms"
				else -> UUID.randomUUID().toString()

			}

        /**
         * A missing or null uid is raised as an LsonException that wraps a NullPointerException.
         */
        private fun LsonObject.requireUid() =
            getStringOrNull("uid") ?: throw LsonException(
                NullPointerException("Required 'uid' to be not null!")
            )
	}

}
