// Stand-in for the Google Places SDK 3.x API (the registry serves only 6.x, whose API differs):
// answers come from the platform Geocoder.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Places client over the platform Geocoder. A prediction's place id carries the coordinates and the
 * name it was made from ("geo:lat,lng;name"), so fetchPlace works from the id alone.
 */
public final class GeocoderPlacesClient implements PlacesClient {
    private static final int MAX_RESULTS = 5;
    private static final String ID_PREFIX = "geo:";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;

    public GeocoderPlacesClient(Context context) { this.context = context; }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        TaskCompletionSource<FindAutocompletePredictionsResponse> source = request.getCancellationToken() == null
                ? new TaskCompletionSource<>()
                : new TaskCompletionSource<>(request.getCancellationToken());
        EXECUTOR.execute(() -> {
            try {
                source.trySetResult(new FindAutocompletePredictionsResponse(predict(request)));
            } catch (Exception e) {
                source.trySetException(e);
            }
        });
        return source.getTask();
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
        EXECUTOR.execute(() -> {
            try {
                source.trySetResult(new FetchPlaceResponse(placeFromId(request.getPlaceId(), request.getPlaceFields())));
            } catch (Exception e) {
                source.trySetException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Unlike the Places service, predictions come from the platform Geocoder. It asks for up to
     * ten addresses and keeps at most five, skipping any address that has no coordinates or no
     * usable primary text.
     */
    private List<AutocompletePrediction> predict(FindAutocompletePredictionsRequest request) throws IOException {
        String query = request.getQuery() == null ? "" : request.getQuery().trim();
        List<AutocompletePrediction> out = new ArrayList<>();
        if (query.isEmpty()) return out;
        if (!Geocoder.isPresent()) throw new IOException("No geocoder is available on this device");
        // "(regions)" and "(cities)" ask for areas, so street-level results are left out.
        boolean areasOnly = request.getTypesFilter().contains("(regions)") || request.getTypesFilter().contains("(cities)");
        @SuppressWarnings("deprecation")
        List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(query, MAX_RESULTS * 2);
        if (found == null) return out;
        for (Address a : found) {
            if (out.size() >= MAX_RESULTS) break;
            if (!a.hasLatitude() || !a.hasLongitude()) continue;
            if (areasOnly && a.getThoroughfare() != null) continue;
            String primary = firstNonEmpty(a.getLocality(), a.getSubAdminArea(), a.getAdminArea(), a.getFeatureName(), a.getCountryName());
            if (primary == null) continue;
            String secondary = join(primary, a.getAdminArea(), a.getCountryName());
            out.add(new AutocompletePrediction(idFor(a.getLatitude(), a.getLongitude(), primary), primary, secondary, query));
        }
        return out;
    }

    /**
     * Unlike the SDK, only ID, LAT_LNG and NAME can be filled, and ADDRESS stays null even when it
     * is requested. Any id not built by idFor throws IllegalArgumentException.
     */
    private static Place placeFromId(String placeId, List<Place.Field> fields) {
        if (placeId == null || !placeId.startsWith(ID_PREFIX)) throw new IllegalArgumentException("Unknown place id: " + placeId);
        int sep = placeId.indexOf(';');
        String[] coords = placeId.substring(ID_PREFIX.length(), sep < 0 ? placeId.length() : sep).split(",");
        if (coords.length != 2) throw new IllegalArgumentException("Malformed place id: " + placeId);
        Place.Builder b = Place.builder().setId(placeId);
        if (fields.contains(Place.Field.LAT_LNG)) {
            b.setLatLng(new LatLng(Double.parseDouble(coords[0]), Double.parseDouble(coords[1])));
        }
        if (fields.contains(Place.Field.NAME) && sep >= 0) b.setName(placeId.substring(sep + 1));
        return b.build();
    }

    private static String idFor(double lat, double lng, String name) {
        return ID_PREFIX + lat + "," + lng + ";" + name;
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) if (v != null && !v.isEmpty()) return v;
        return null;
    }

    /** The parts after the primary text, without repeats. */
    private static String join(String primary, String... parts) {
        StringBuilder sb = new StringBuilder();
        String last = primary;
        for (String p : parts) {
            if (p == null || p.isEmpty() || p.equals(last)) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(p);
            last = p;
        }
        return sb.toString();
    }
}
