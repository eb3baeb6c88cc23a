// Stand-in for the Google Places SDK 3.x API (the registry serves only 6.x, whose API differs):
// answers come from the platform Geocoder.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

public final class FetchPlaceRequest {
    private final String placeId;
    private final List<Place.Field> placeFields;

    private FetchPlaceRequest(String placeId, List<Place.Field> placeFields) {
        this.placeId = placeId;
        this.placeFields = placeFields;
    }

    public static Builder builder(String placeId, List<Place.Field> placeFields) {
        return new Builder(placeId, placeFields);
    }

    public String getPlaceId() { return placeId; }

    public List<Place.Field> getPlaceFields() { return placeFields; }

    /**
     * This builder has no session token or cancellation token setters, unlike the SDK's
     * FetchPlaceRequest.Builder.
     */
    public static final class Builder {
        private final String placeId;
        private final List<Place.Field> fields;

        Builder(String placeId, List<Place.Field> fields) {
            this.placeId = placeId;
            this.fields = new ArrayList<>(fields);
        }

        public FetchPlaceRequest build() { return new FetchPlaceRequest(placeId, fields); }
    }
}
