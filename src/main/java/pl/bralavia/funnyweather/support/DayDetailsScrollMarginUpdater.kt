/*
 * Reduces the scroll view's top margin by 24 dp, but only when CutoutHelper.applyInsets(true, ...)
 * returns true.
 */
package pl.bralavia.funnyweather.support

import android.view.ViewGroup
import app.util2.CutoutHelper
import app.util4.AppUtils

suspend fun updateDayDetailsScrollMargin(activity: DayDetailsActivity) {
    if (!CutoutHelper.applyInsets(true, activity)) return

    val scrollView = activity.scrollView
    val oldMarginParams = scrollView.layoutParams as ViewGroup.MarginLayoutParams
    // Subtracts from the current margin, so each call shifts it again.
    oldMarginParams.topMargin -= AppUtils.dpToPx(activity, 24)
    activity.scrollView.requestLayout()
}
