package pl.bralavia.funnyweather.snackbar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import snackbar.internal.ContentViewCallback

class SnackbarCustomContentLayout(context: Context, attrs: AttributeSet? = null):
        FrameLayout(context, attrs), ContentViewCallback {

    private var content: View? = null


    /**
     * Sets the content [View] of this layout. If a content view is already set,
     * then that view is removed.
     * @param content The [View] to set.
     */
    fun setContent(content: View) {
        // Only one content view is kept; the old one is removed before the new one is added.
        if (this.content != null) {
            // Remove old content from view
            removeView(this.content)
        }
        this.content = content
        addView(content)
    }

    override fun animateContentIn() {
        // The fade-in waits 128 ms and lasts 128 ms, so content is fully visible 256 ms after the
        // call.
        content?.let {
            it.alpha = 0f
            it.animate().alpha(1f).setDuration(SnackbarContentLayout.CONTENT_FADE_DURATION)
                    .setStartDelay(SnackbarContentLayout.CONTENT_FADE_DURATION).start()
        }
    }

    override fun animateContentOut() {
        content?.let {
            // Forces full opacity first, so the fade-out always starts from 1.
            it.alpha = 1f
            it.animate().alpha(0f).setDuration(SnackbarContentLayout.CONTENT_FADE_DURATION)
                    .setStartDelay(0.toLong()).start()
        }
    }
}
