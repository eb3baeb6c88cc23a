/*
 * Handles clicks on the rating prompt by the kind k. Kind 0 logs "Rate" and tries the in-app
 * review when ReviewFlowListener has already stored reviewInfo; otherwise it offers a snackbar
 * whose action is a kind-3 listener of this same class. Kinds 1 and 2 log "Not like" and open the
 * feedback dialog. Every other kind shows a toast and opens the store listing.
 */
package pl.bralavia.funnyweather.support

import android.view.View
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.shared.R
import snackbar.LSnackbar
import app.util2.AppUtils
import app.util2.ToastLength

class RatingClickListener(private val ratingView: RatingView,
                          private val k: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (k) {
            0 -> {
                ratingView.snackbar?.dismiss(3)
                AnalyticsLogger.instance.logEvent(null, "Rate")
                val info = ratingView.reviewInfo
                val activity = ratingView.activity
                if (info != null) {
                    val flow = ratingView.reviewManager.launchReviewFlow(activity, info)
                    // The review task is checked straight after launch. Only when it is still
                    // incomplete does the toast show and the method return; a complete task, or a
                    // null reviewInfo, falls through to the snackbar.
                    if (!flow.isComplete) {
                        val app = LApplication.instance
                        ToastLength.showToastFromResource(
                            app,
                            R.string.promo_rate_no_swears,
                            ToastLength.LENGTH_LONG
                        )
                        return
                    }
                }
                val view = ratingView.coordinator
                val text = view.resources.getText(R.string.do_you_want_to_rate)
                val snackbar = LSnackbar.make(view, text, 16000)
                // Kind 3 is not matched by any branch, so the action lands in the else branch
                // below and leads to the toast plus the store page.
                snackbar.setAction(activity.getTextRes(R.string.sure), true, RatingClickListener(ratingView, 3))
                snackbar.show()
            }
            1 -> {
                AnalyticsLogger.instance.logEvent(null, "Not like")
                ratingView.showFeedbackDialog()
            }
            2 -> {
                AnalyticsLogger.instance.logEvent(null, "Not like")
                ratingView.showFeedbackDialog()
            }
            else -> {
                val activity = ratingView.activity

                ToastLength.showToastFromResource(
                    activity,
                    R.string.promo_rate_no_swears,
                    ToastLength.LENGTH_LONG
                )
                // The store link carries the promo_rate value as the referrer's utm_medium.
                AppUtils.viewUrl(
                    activity,
                    "https://play.google.com/store/apps/details?id=pl.bralavia.funnyweather.release&referrer=utm_source%3Dfunnyweather_app%26utm_medium%3D" +
                            "promo_rate"
                )
            }
        }
    }
}
