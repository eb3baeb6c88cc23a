/*
 * Suspend setup for a WeekFragment that notifies the app, updates the host and flushes colours. It
 * also makes the fragment the activity's secondary fragment and uses up one mismatch count by
 * clearing and refreshing the week.
 */
package app.weather.fragments

import pl.bralavia.funnyweather.support.MainActivity

suspend fun mainActivityInitCoroutine(presenter: WeekFragment, activity: MainActivity) {
    presenter.app.notifyListener(presenter)
    presenter.notifyHostUpdated()
    presenter.colorHelper.flush()
    activity.secondaryFragment = presenter
    if (activity.weatherMismatchState > 0) {
        presenter.weekItems.clear()
        presenter.refreshWeek(false)
        activity.weatherMismatchState -= 1
    }
}
