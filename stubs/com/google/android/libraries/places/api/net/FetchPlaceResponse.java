// Stand-in for the Google Places SDK 3.x API (the registry serves only 6.x, whose API differs):
// answers come from the platform Geocoder.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {
    private final Place place;

    public FetchPlaceResponse(Place place) { this.place = place; }

    public Place getPlace() { return place; }
}
