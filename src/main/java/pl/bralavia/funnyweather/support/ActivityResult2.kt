package pl.bralavia.funnyweather.support

import pl.bralavia.funnyweather.Location2

/**
 * What PlacePickerActivity returned: the activity result code (-1 = RESULT_OK, 0 = cancelled) and
 * the location slot the pick was made for, null when the result carried none or a bad one.
 */
class ActivityResult2(
    @JvmField val location: Location2?,
    @JvmField val resultCode: Int,
) {
    override fun toString() = "ActivityResult2(location=$location, resultCode=$resultCode)"
}
