package app.weather.fragments

import androidx.recyclerview.widget.RecyclerView

/** Dismisses the week list's onboarding hint once the user starts scrolling the days. */
class OnboardingScrollListener(private val fragment: WeekFragment) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            fragment.onboardingView?.dismissByQueue(3)
        }
    }
}
