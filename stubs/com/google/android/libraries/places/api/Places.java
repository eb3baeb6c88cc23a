// Stand-in for the Google Places SDK 3.x API (the registry serves only 6.x, whose API differs):
// answers come from the platform Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.GeocoderPlacesClient;
import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static volatile String apiKey;

    private Places() {}

    public static void initialize(Context context, String key) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("API Key must not be null or empty.");
        apiKey = key;
    }

    public static boolean isInitialized() { return apiKey != null; }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) throw new IllegalStateException("Places must be initialized first.");
        return new GeocoderPlacesClient(context.getApplicationContext());
    }
}
