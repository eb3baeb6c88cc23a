/*
 * Serves RatingView in two roles. As the completion listener of the review-info request, it stores
 * the ReviewInfo that RatingClickListener kind 0 needs and reports any failure. As the
 * single-choice listener of the dislike dialog, it sends the chosen reason to analytics and then
 * acts on it. Indexes 0 to 3 mean design, phrases, bugs and undecided in both whens, so the
 * dialog's item order must match both.
 */
package pl.bralavia.funnyweather.support

import android.content.Intent
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import app.dialog.DialogBuilder
import app.dialog.OnSingleChoiceListener
import logging.LogLevel
import app.log.Logger2
import pl.bralavia.funnyweather.b.UnreachableStatementError
import pl.bralavia.funnyweather.AnalyticsHelper
import pl.bralavia.funnyweather.AnalyticsLogger
import pl.bralavia.funnyweather.shared.R
import reporting.ErrorReporter
import app.util2.ToastLength

class ReviewFlowListener(private val ratingView: RatingView) : OnCompleteListener<ReviewInfo>, OnSingleChoiceListener {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful) {
            ratingView.reviewInfo = task.result
        } else {
            // On failure reviewInfo is left as it was, so a still-null value sends the rate click
            // to the snackbar path.
            ErrorReporter.report(LogLevel.LIBRARY_FAIL, "RatingView", "requestReviewFlow: ", task.exception)
        }
    }

    override fun onSingleChoice(dialog: DialogBuilder, which: Int) {
        val analytics = AnalyticsLogger
        // An index outside 0 to 3 sends nothing and takes no action, but it soft-asserts twice,
        // once in each when.
        when (which) {
            0 -> {
                analytics.sendEvent(AnalyticsHelper.itemIdBundle("design"), "not_like_reason")
            }
            1 -> {
                analytics.sendEvent(AnalyticsHelper.itemIdBundle("phrases"), "not_like_reason")
            }
            2 -> {
                analytics.sendEvent(AnalyticsHelper.itemIdBundle("bugs"), "not_like_reason")
            }
            3 -> {
                analytics.sendEvent(AnalyticsHelper.itemIdBundle("undecided"), "not_like_reason")
            }
            else -> Logger2.softAssert(false, UnreachableStatementError(which))
        }

        val activity = ratingView.activity
        when (which) {
            0 -> {
                // Choice 0 opens the colors settings with the NOT_LIKE_COLORS extra set to true.
                activity.startActivity(
                    Intent(activity, ColorsSettingsActivity::class.java).putExtra(
                        "NOT_LIKE_COLORS",
                        true
                    )
                )
            }
            // Choice 1 opens IdeasActivity with the not_like_phrases extra set to true.
            1 -> {
                activity.startActivity(
                    Intent(activity, IdeasActivity::class.java).putExtra(
                        "not_like_phrases",
                        true
                    )
                )
            }
            2 -> {
                // Choice 2 hands off to the feedback sender using the view's dialog manager.
                ratingView.feedbackSender.askToSendFeedback(activity, ratingView.dialogManager)
            }
            3 -> {
                ToastLength.showToastFromResource(
                    activity,
                    R.string.dont_bother_me,
                    ToastLength.LENGTH_LONG
                )
            }
            else -> Logger2.softAssert(false, UnreachableStatementError(which))
        }
    }
}
