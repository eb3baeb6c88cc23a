// Stand-in for the Google Places SDK 3.x API (the registry serves only 6.x, whose API differs):
// answers come from the platform Geocoder.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final List<String> typesFilter;
    private final CancellationToken cancellationToken;
    private final AutocompleteSessionToken sessionToken;

    private FindAutocompletePredictionsRequest(Builder b) {
        query = b.query;
        typesFilter = Collections.unmodifiableList(new ArrayList<>(b.typesFilter));
        cancellationToken = b.cancellationToken;
        sessionToken = b.sessionToken;
    }

    public static Builder builder() { return new Builder(); }

    public String getQuery() { return query; }

    public List<String> getTypesFilter() { return typesFilter; }

    public CancellationToken getCancellationToken() { return cancellationToken; }

    public AutocompleteSessionToken getSessionToken() { return sessionToken; }

    /**
     * This builder sets only the query, the types filter and the two tokens; the SDK's builder
     * also sets countries, location bias, location restriction and origin.
     */
    public static final class Builder {
        private String query;
        private List<String> typesFilter = Collections.emptyList();
        private CancellationToken cancellationToken;
        private AutocompleteSessionToken sessionToken;

        public Builder setQuery(String v) { query = v; return this; }

        public Builder setTypesFilter(List<String> v) { typesFilter = v == null ? Collections.emptyList() : v; return this; }

        public Builder setCancellationToken(CancellationToken v) { cancellationToken = v; return this; }

        public Builder setSessionToken(AutocompleteSessionToken v) { sessionToken = v; return this; }

        public FindAutocompletePredictionsRequest build() { return new FindAutocompletePredictionsRequest(this); }
    }
}
