/*
 * A rating bar inflated into the activity. At construction it requests a Play review flow, binds
 * three image buttons to RatingClickListener with codes 0 to 2, and launches a feedback coroutine
 * that drives this view. showFeedbackDialog dismisses any current snackbar and queues a
 * single-choice dialog whose choice goes to ReviewFlowListener.
 */
package pl.bralavia.funnyweather.support

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import app.core.DialogQueue
import app.dialog.DialogBuilder
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import pl.bralavia.funnyweather.FeedbackSender
import pl.bralavia.funnyweather.shared.R
import snackbar.internal.Snackbar

class RatingView(
    val activity: MainActivity,
    val dialogManager: DialogQueue,
    val feedbackSender: FeedbackSender,
) : FrameLayout(activity) {

    /**
     * Both start null; showFeedbackDialog dismisses the snackbar only when one is set.
     */
    var snackbar: Snackbar? = null
    var reviewInfo: ReviewInfo? = null
    val coordinator: CoordinatorLayout
    val reviewManager: ReviewManager

    companion object {
        const val NONE: Int = 0
    }

    init {
        coordinator = activity.coordinator
        LayoutInflater.from(activity).inflate(R.layout.view_rating_layout, this)
        val button0 = findViewById<ImageView>(R.id.rate_buttons0)
        val button1 = findViewById<ImageView>(R.id.rate_buttons1)
        val button2 = findViewById<ImageView>(R.id.rate_buttons2)

        val applicationContext = context.applicationContext
        // Falls back to the view's context when applicationContext is null, so the review manager
        // gets an application context when one exists.
        val context1 = applicationContext ?: context
        reviewManager = ReviewManagerFactory.create(context1)
        // The review flow is requested once per view; its task result reaches ReviewFlowListener
        // later, asynchronously.
        reviewManager.requestReviewFlow().addOnCompleteListener(ReviewFlowListener(this))

        // Codes don't follow the id order: rate_buttons2 gets 0, rate_buttons0 gets 1,
        // rate_buttons1 gets 2.
        button2.setOnClickListener(RatingClickListener(this, 0))
        button0.setOnClickListener(RatingClickListener(this, 1))
        button1.setOnClickListener(RatingClickListener(this, 2))
        // Runs in the activity's lifecycleScope, so it is cancelled once the activity is
        // destroyed.
        activity.lifecycleScope.launch {
            FeedbackSendCoroutine(
                activity,
                feedbackSender,
                this@RatingView
            ).run()
        }
    }

    fun showFeedbackDialog() {
        // The prepared feedback is fetched but its return value is not used here.
        feedbackSender.getPreparedFeedback()
        snackbar?.dismissByQueue(3)
        val builder = DialogBuilder(activity)
        builder.title(
            R.string.may_i_know_why
        )
        builder.items(
            R.array.can_improve_items
        )
        // Item 0 starts selected, and the choice is handled by the same listener class as the
        // review flow result.
        builder.itemsCallbackSingleChoice(
            0,
            ReviewFlowListener(this)
        )
        builder.positiveTextRes(
            R.string.submit
        )
        // The dialog goes through the queue instead of being shown directly.
        DialogQueue.setDialogFromFragment(dialogManager, builder)
    }

}
