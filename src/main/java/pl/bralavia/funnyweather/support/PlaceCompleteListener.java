/*
 * Receives the results of Google Places tasks for the place picker, with kind choosing the request
 * type. Kind 0 handles a place details fetch: success stores the place and shows it on the map,
 * while a failure or a null response is reported and shows a search error. Any other kind handles
 * autocomplete predictions for the typed query: it narrows them, loads them into the suggestions
 * adapter, and fetches details at once when there is exactly one. A failed or null autocomplete
 * result turns places off for the activity by setting placesDisabled.
 */
package pl.bralavia.funnyweather.support;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.ideas.PlacePickerAdapter;
import logging.LogLevel;
import reporting.ErrorReporter;

public final class PlaceCompleteListener implements OnCompleteListener {

    public final int kind;
    public final PlacePickerActivity activity;
    /**
     * The query text is used only in the error reports.
     */
    public final String query;

    public PlaceCompleteListener(final PlacePickerActivity activity, final String query, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void onComplete(final Task task) {
        final PlacePickerActivity activity = this.activity;
        switch (kind) {
            case 0: {
                final String query = this.query;
                if (!task.isSuccessful()) {
                    ErrorReporter.w(LogLevel.LIBRARY_FAIL,
                            "PlacePickerActivity", "fetchPlace: #" + query + ": unsuccessful",
                            task.getException());
                    activity.showSearchError();
                } else {
                    final FetchPlaceResponse response = (FetchPlaceResponse) task.getResult();
                    if (response != null) {
                        activity.selectedPlace = response.getPlace();
                        activity.displayPlaceOnMap();
                    } else {
                        ErrorReporter.v(
                                LogLevel.LIBRARY_BUG, "PlacePickerActivity", "fetchPlace: #" + query + ": null result");
                        activity.showSearchError();
                    }
                }
                return;
            }
            default: {
                final String query = this.query;
                if (task.isSuccessful()) {
                    final FindAutocompletePredictionsResponse response =
                            (FindAutocompletePredictionsResponse) task.getResult();
                    if (response != null) {
                        // The predictions are copied so that the removals below change this list
                        // and not the response's.
                        final List<AutocompletePrediction> predictions =
                                new ArrayList<>(response.getAutocompletePredictions());
                        List<AutocompletePrediction> displayed = predictions;
                        final int size = predictions.size();
                        // A single prediction is never filtered, so the details fetch below always
                        // has its one item.
                        if (size > 1) {
                            if (size > 4) {
                                // More than four predictions are cut to the first three: 5 become
                                // 3, while exactly 4 are all kept. The sublist is a view, so
                                // removing through its iterator also removes from predictions.
                                displayed =  predictions.subList(0, 3);
                            }
                            final Iterator<AutocompletePrediction> iterator =
                                    displayed.iterator();
                            final CharSequence searchText = activity.searchView.getQuery();
                            while (iterator.hasNext()) {
                                CharSequence placeText = iterator.next().getPrimaryText(null);
                                // Predictions whose primary text does not contain the current
                                // search text, compared case-insensitively, are dropped; for a
                                // search of "par", an entry "Paris" stays.
                                if (!String.valueOf(placeText).toLowerCase().
                                        contains(String.valueOf(searchText).toLowerCase())) {
                                    iterator.remove();
                                }
                            }
                        }
                        final PlacePickerAdapter adapter =
                                activity.suggestionsAdapter;
                        adapter.getCursorImpl().items = displayed;
                        adapter.notifyDataSetChanged();
                        // size is the count before filtering, so when two or more predictions are
                        // all filtered out, the list is shown empty and no error is raised.
                        if (size == 1) {
                            activity.fetchPlaceDetails(displayed.get(0).getPlaceId());
                        } else if (size == 0) {
                            activity.showUnknownLocationError();
                        }
                    } else {
                        // Once set here, placesDisabled is not cleared anywhere in this listener.
                        activity.placesDisabled = true;
                        ErrorReporter.v(
                                LogLevel.LIBRARY_BUG, "PlacePickerActivity",
                                "onQueryTyped: " +
                                        "Autocompletion fucked up" +
                                        ", disabling!" +
                                        " query: " + query + ": null result");
                    }
                } else {
                    activity.placesDisabled = true;
                    ErrorReporter.w(LogLevel.LIBRARY_FAIL,
                            "PlacePickerActivity", "onQueryTyped: " +
                                            "Autocompletion doesn't" +
                                            " work" +
                                            ", disabling!" +
                                            " query: " + query + ": unsuccessful",
                            task.getException());
                }
                return;
            }
        }
    }
}
