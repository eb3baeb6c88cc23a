package pl.bralavia.funnyweather.support

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place
import logging.LogLevel
import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.b.LException
import pl.bralavia.funnyweather.llocation.LLocation
import reporting.ErrorReporter

/**
 * Looks a submitted place-picker query up with the Geocoder (used while Places autocomplete is
 * off), on the picker's worker thread, and shows the result on the map.
 */
class PlaceGeocodeTask(private val activity: PlacePickerActivity, private val query: String) : Runnable {

    override fun run() {
        val location = try {
            LocationHelper.fetchLocWithGeocoder(query)
        } catch (e: LException) {
            ErrorReporter.w(LogLevel.LIBRARY_FAIL, "PlacePickerActivity", "onQuerySubmit: geocoder", e)
            null
        }
        activity.mainHandler.post { showLocation(location) }
    }

    private fun showLocation(location: LLocation?) {
        // Nothing happens once the picker is gone; a null location shows an error instead of a
        // place.
        if (!activity.isDestroyed) {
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
                // The dialog may be absent, hence the safe call.
                activity.progressDialog?.dismiss()
            }
        }
    }
}
