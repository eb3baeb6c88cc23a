package app.ideas

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.jobs.TimeZones
import pl.bralavia.funnyweather.LocationInfo
import pl.bralavia.funnyweather.support.MainActivity

/** Swipe-to-refresh on a weather fragment: requests an update for the shown location. */
class SwipeUpdateListener(val fragment: Fragment, val activity: MainActivity) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        // A detached fragment triggers no update.
        if (!fragment.isDetached) {
            TimeZones.requestUpdate(activity, LocationInfo.SWIPE_REFRESH, activity.currentLocation)
        }
    }
}
