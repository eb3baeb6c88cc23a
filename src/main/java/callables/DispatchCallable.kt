package callables

import pl.bralavia.funnyweather.LocationHelper
import pl.bralavia.funnyweather.llocation.LLocation
import java.util.concurrent.Callable

/**
 * Kind 3, the one kind built: finds a place by name for the place picker's search, with the
 * Android Geocoder first and Nominatim next; null when neither knows the name. The holder that
 * waits for the place is not needed by the search itself.
 */
class DispatchCallable(kind: Int, holder: Any?, private val param: String) : Callable<LLocation?> {

    override fun call(): LLocation? =
        LocationHelper.fetchLocWithGeocoder(param) ?: LocationHelper.fetchLocWithNominatim(param, param)
}
