/*
 * Receives the result of the place picker's search by name. A null location shows the
 * unknown-location error. Otherwise the location becomes the selected place, built from its
 * coordinates and name only, and is shown on the map, and the progress dialog is closed. A null
 * value drops the result.
 */
package pl.bralavia.funnyweather.support

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import pl.bralavia.funnyweather.CheckOutListener
import pl.bralavia.funnyweather.llocation.LLocation

/** Holds the place picker while its search by name runs, and shows the place found there. */
class PlaceSearchCallback(@JvmField var value: PlacePickerActivity?) : CheckOutListener {

    override fun onLocationFetched(argument: LLocation?) {
        val handler = this
        val listener = handler.value
        if (listener != null) {
            val activity = listener as PlacePickerActivity
            val location = argument as LLocation?
            if (location == null) {
                activity.showUnknownLocationError()
            } else {
                activity.selectedPlace = Place.builder()
                    .setLatLng(
                        LatLng(location.latitude, location.longitude)
                    )
                    .setName(location.name)
                    .build()
                activity.displayPlaceOnMap()
                // Only the found-location path dismisses the dialog here.
                activity.progressDialog?.dismiss()
            }
        }
    }
}
