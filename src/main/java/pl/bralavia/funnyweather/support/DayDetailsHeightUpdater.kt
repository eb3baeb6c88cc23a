/*
 * Changes the day-details view's height by the navigation bar height minus a margin picked from
 * CutoutHelper.applyInsets(false, ...).
 */
package pl.bralavia.funnyweather.support

import android.view.View
import app.util2.CutoutHelper
import app.util4.AppUtils

suspend fun updateDayDetailsHeight(activity: DayDetailsActivity) {
    val weatherDetails = activity.findViewById<View>(2131362025)
    val bottomNavManager = CutoutHelper.applyInsets(false, activity)
    val layoutParams = weatherDetails.layoutParams
    val originalHeight = layoutParams.height
    val navBarHeight = AppUtils.getNavigationBarHeight(activity)
    // E.g. with applyInsets false, if dpToPx gives 128 px and the bar is 48 px, the height changes
    // by -80 px; each call applies the difference again.
    val margin = AppUtils.dpToPx(activity, if (bottomNavManager) 16 else 64)
    layoutParams.height = originalHeight + (navBarHeight - margin)
    weatherDetails.requestLayout()
}
