package search

import androidx.appcompat.widget.SearchView
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.support.PlacePickerActivity

/**
 * Picks a place suggestion of the place picker's search: the suggestion's name goes into the
 * search field and the place's details are fetched, which then shows it on the map.
 */
class CompletionHolder(private val activity: PlacePickerActivity) : SearchView.OnSuggestionListener {

    override fun onSuggestionSelect(position: Int): Boolean = false

    override fun onSuggestionClick(position: Int): Boolean {
        val prediction = activity.suggestionsAdapter?.cursorImpl?.items?.getOrNull(position) ?: return false
        activity.searchView?.setQuery(prediction.getPrimaryText(null), false)
        activity.searchView?.clearFocus()
        // 2 is "autocomp_hit".
        AnalyticsLogger.instance.logCustomLocationAction(2, activity.mode)
        activity.fetchPlaceDetails(prediction.placeId)
        return true
    }
}
