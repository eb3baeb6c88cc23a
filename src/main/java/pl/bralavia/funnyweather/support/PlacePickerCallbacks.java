/*
 * Groups several place picker callbacks bound to one activity. It records the end of the search
 * onboarding prompt and then starts the map onboarding on the marker. It also logs camera moves
 * the app did not animate itself, and dismisses the progress dialog when run as an action.
 * Finally, it turns a submitted query's autocomplete result into a place details fetch or an
 * error.
 */
package pl.bralavia.funnyweather.support;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

import java.util.List;

import app.dialog.VoidAction;
import app.dialog.WaitDialog;
import logging.LogLevel;
import pl.bralavia.funnyweather.AnalyticsLogger;
import pl.bralavia.funnyweather.shared.R;
import prompt.Prompt;
import prompt.PromptStateListener;
import reporting.ErrorReporter;

public final class PlacePickerCallbacks implements VoidAction,
        GoogleMap.OnCameraMoveStartedListener, PromptStateListener, OnCompleteListener {

    public final PlacePickerActivity activity;

    public PlacePickerCallbacks(final PlacePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateChanged(final Prompt prompt, final int type) {
        final PlacePickerActivity activity = this.activity;
        // the search onboarding prompt was dismissed by the user
        if (type == 3 || type == 6) {
            activity.getPrefs().edit().
                    putBoolean("places_search_onboarding_done", true).
                    apply();
            // The map hint is shown only while its own flag is unset and a marker exists; this
            // method reads that flag but never sets it.
            if (!activity.getPrefs().getBoolean("places_maps_onboarding_done", false) &&
                    activity.marker != null) {
                activity.ignoreNextMarkerClick = true;
                // The marker methods rethrow a RemoteException unchecked as RuntimeRemoteException.
                activity.marker.setTitle(null);
                final int res = R.string.map_onboarding;
                final String text = activity.getTextRes(res);
                activity.marker.setSnippet(text);
                activity.marker.showInfoWindow();
            }
        }
    }

    @Override public void onCameraMoveStarted(int i) {
        final PlacePickerActivity activity = this.activity;
        // Only developer animations are excluded, so both gestures and API-triggered moves are
        // logged with action 4.
        if(i != GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION) {
            AnalyticsLogger.instance.logCustomLocationAction(4, activity.mode);
        }
    }

    @Override
    public void execute2() {
        final PlacePickerActivity activity = this.activity;
        final WaitDialog dialog = activity.progressDialog;
        // Does nothing when no progress dialog exists.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onComplete(final Task task) {
        final PlacePickerActivity activity = this.activity;
        if (!task.isSuccessful()) {
            ErrorReporter.w(LogLevel.LIBRARY_FAIL,
                    "PlacePickerActivity", "onQuerySubmit: " +
                            "#onComplete" + "", task.getException());
            activity.showSearchError();
        } else {
            // Unlike the typed-query listener, this path neither narrows the predictions nor
            // disables places on failure.
            final FindAutocompletePredictionsResponse response = (FindAutocompletePredictionsResponse) task.getResult();
            final List<AutocompletePrediction> predictions =
                    response.getAutocompletePredictions();
            // Only the first prediction is used; when there are none, the unknown location error
            // is shown instead.
            if (predictions.isEmpty()) {
                activity.showUnknownLocationError();
            } else {
                activity.fetchPlaceDetails(predictions.get(0).getPlaceId());
            }
        }
    }
}
