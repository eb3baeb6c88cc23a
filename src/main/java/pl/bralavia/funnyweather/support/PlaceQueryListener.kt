package pl.bralavia.funnyweather.support

import android.text.TextUtils
import app.background.PlaceSearchRunnable
import androidx.appcompat.widget.SearchView
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import pl.bralavia.funnyweather.Analytics
import reporting.ErrorReporter

/**
 * Query listener of the place picker's search field: typed text asks Places for suggestions,
 * a submitted query looks the place up (through Places, or by name when autocomplete is off).
 */
@Suppress("UNCHECKED_CAST")
class PlaceQueryListener(@JvmField val b: PlacePickerActivity) : SearchView.OnQueryTextListener {

    override fun onQueryTextChange(newText: String?): Boolean {

        // Mode 2 is "text_search" in the analytics events.
        b.mode = 2
        b.typedQuery = newText

        // Below 3 characters, or when autocomplete is off, the suggestions are cleared and
        // nothing is requested.
        if (TextUtils.isEmpty(newText) || (newText?.length ?: 0) < 3) {
            b.suggestionsAdapter!!.cursorImpl.items = null
            b.suggestionsAdapter!!.notifyDataSetChanged()
            return false
        }

        if (!b.isAutocompleteEnabled) {
            b.suggestionsAdapter!!.cursorImpl.items = null
            b.suggestionsAdapter!!.notifyDataSetChanged()
            return false
        }

        if (b.isDestroyed) {
            ErrorReporter.report(false, IllegalStateException("Exited!"))
        }

        // Exactly 3 characters leaves the current suggestions as they are. Only 4 or more starts a
        // request.
        if (TextUtils.isEmpty(newText) || (newText?.length ?: 0) < 4 || !b.isAutocompleteEnabled) {
            return false
        }

        b.createSessionToken()
        // The previous request is cancelled before a new token source replaces it. Predictions for
        // an older query are cancelled and never shown.
        b.cancellationSource?.cancel()
        b.cancellationSource = CancellationTokenSource()
        Analytics.instance.logCustomLocationAction(2, b.mode)
        val request = FindAutocompletePredictionsRequest.builder()
            .setTypesFilter(listOf("(regions)"))
            .setQuery(newText)
            .setCancellationToken(b.cancellationSource!!.token)
            .setSessionToken(b.sessionToken)
        b.placesClient!!.findAutocompletePredictions(request.build())
            .addOnCompleteListener(
                b,
                PlaceCompleteListener(b, newText, 1) as OnCompleteListener<FindAutocompletePredictionsResponse>
            )
        return false
    }

    override fun onQueryTextSubmit(query: String?): Boolean {

        b.mode = 2
        // After exit the error is only reported. No search starts and false is still returned.
        if (b.isDestroyed) {
            ErrorReporter.report(false, IllegalStateException("Exited!"))
        } else when {

            // An empty or null query clears the suggestions without searching.
            TextUtils.isEmpty(query) -> {
                b.suggestionsAdapter!!.cursorImpl.items = null
                b.suggestionsAdapter!!.notifyDataSetChanged()
            }

            // With autocomplete off, the query is searched by name on the picker's executor
            // instead of the Places request.
            !b.isAutocompleteEnabled -> {
                PlaceSearchRunnable(b.scope, PlaceSearchCallback(b), query).run()
                b.fetchCurrentLocation()
            }

            else -> {
                b.createSessionToken()
                Analytics.instance.logCustomLocationAction(2, b.mode)
                val request = FindAutocompletePredictionsRequest.builder()
                    .setTypesFilter(listOf("(regions)"))
                    .setQuery(query)
                    .setSessionToken(b.sessionToken)
                b.placesClient!!.findAutocompletePredictions(request.build()).addOnCompleteListener(b,
                    PlacePickerCallbacks(b) as OnCompleteListener<FindAutocompletePredictionsResponse>)
            }
        }

        return false
    }
}
