/*
 * Kotlin two-argument function that styles a GoogleMap for the place picker from the given
 * AppColors, loading the dark or light raw style resource according to isDark.
 */
package pl.bralavia.funnyweather.support;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MapStyleOptions;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import pl.bralavia.funnyweather.R;
import app.theme.AppColors;

public final class MapStyleLoader implements Function2 {

    public final PlacePickerActivity activity;

    public MapStyleLoader(final PlacePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke(final Object o, final Object o1) {
        final GoogleMap map = (GoogleMap) o;
        final AppColors colors = (AppColors) o1;
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity,
                colors.isDark ? R.raw.tema_mapy_dark : R.raw.tema_mapy_light));
        // Returns Unit to satisfy the Function2 result; the map itself is changed in place.
        return Unit.INSTANCE;
    }
}
