/*
 * Builds a bar view from the default_snackbar layout around the given content and moves it through
 * a shared queue. show() places its record as current or next, and dismissByQueue() cancels that
 * record. dismiss() frees the current slot, promotes a waiting record, notifies callbacks and
 * detaches the view. animateIn() slides the laid-out view up from below, and the notify methods
 * call every registered callback from last index to first. While paused, show() skips the queue
 * and only posts notifications.
 */
package snackbar.internal

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.ideas.SnackbarShowListener
import app.dispatch2.BottomInsetPadding
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import app.log.Logger2 as Logger
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.snackbar.SnackbarBaseLayout
import pl.bralavia.funnyweather.snackbar.SnackbarContentLayout
import androidx.core.view.ViewCompat

/**
 * Wraps the content in the default_snackbar layout. Showing and dismissing go through
 * SnackbarManager, and its current and next slots are touched only under its lock.
 */
class Snackbar(parent: ViewGroup, content: ViewGroup, callback: ContentViewCallback, text: CharSequence?, duration: Int) {

    val context: Context
    val parent: ViewGroup
    val callback: ContentViewCallback
    val enabled = true
    var state: Int = 0

    /**
     * Queue records point to this object and lookups compare against it with ===, so it identifies
     * this bar to the manager.
     */
    val managerCallback: SnackbarManagerCallback = SnackbarManagerCallback(this)
    val callbacks: ArrayList<SnackbarCallback>
    val duration: Int

    val view: SnackbarBaseLayout
    var text: CharSequence? = null

    var paused = false

    // Kind of message and whether it is emphasised; BaseActivity compares them to skip showing
    // the same message twice.
    var variant = 0
    var highlighted = false

    // Set by MainActivity: a bar of lower priority than the one showing is dropped instead.
    var priority = 0
    var dropped = false


    init {
        this.parent = parent
        this.callback = callback

        context = parent.context

        callbacks = ArrayList<SnackbarCallback>(1)
        this.duration = duration

        // Only checks the theme for colorPrimary; a missing value is reported through Logger and
        // construction carries on.
        val attributes = context.obtainStyledAttributes(intArrayOf(R.attr.colorPrimary));
        if (!attributes.hasValue(0))  Logger.reportException(
            false,  IllegalArgumentException("Snackbar requires androidx.appcompat.R.attr.colorPrimary attribute in theme")
        );
        attributes.recycle();

        val inflater = LayoutInflater.from(context);
        // Inflated against parent so it gets the parent's layout params, but left unattached;
        // SnackbarMessageHandler adds it when the bar is first shown.
        view = inflater.inflate(R.layout.default_snackbar, parent, false) as SnackbarBaseLayout;

        view.addView(content)
        view.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE)
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        view.setFitsSystemWindows(true)
        ViewCompat.setOnApplyWindowInsetsListener(this.view, BottomInsetPadding())
        val child = view.getChildAt(0)
        // Text is set only when the first child is a SnackbarContentLayout, otherwise the text
        // field stays null; a null text shows as empty.
        if(child is SnackbarContentLayout) {
            child.getMessageView().setText(text ?: "")
            this.text = text
        }
    }



    /**
     * Cancels this bar's record with the given event in whichever slot holds it; if it is in
     * neither slot, nothing happens.
     */
    fun dismissByQueue(dismissEvent: Int){
        val manager = SnackbarManager
        val dism: SnackbarManagerCallback = this.managerCallback
        synchronized(manager.lock) {
            if (manager.isCurrent(dism)) {
                manager.cancel(manager.current, dismissEvent)
            } else {
                // This snackbar may still be waiting in the queue
                val next = manager.next
                if (next != null && next.callback.get() === dism) {
                    manager.cancel(manager.next, dismissEvent)
                }
            }
        }
    }



    /**
     * Progress is in pixels from the hide animation and a fraction from the show animation; see
     * SnackbarAnimationListener.
     */
    fun animateProgress(snackbar_progress: Float, animated: Boolean) {
        var i = callbacks.size - 1
        while (i >= 0) {
            val it: SnackbarCallback = callbacks[i]
            it.onProgress(snackbar_progress, animated)
            i--
        }
    }

    fun dispatchDismissed(event: Int) {
        var i = callbacks.size - 1
        while (i >= 0) {
            callbacks[i].onDismissed(event, this)
            i--
        }
    }

    fun notifyShown() {
        var i = callbacks.size - 1
        while (i >= 0) {
            callbacks[i].onShown()
            i--
        }
    }

    fun notifyHidden() {
        var i = callbacks.size - 1
        while (i >= 0) {
            callbacks[i].onHidden()
            i--
        }
    }


    /**
     * Frees the current slot only if this bar holds it. Callbacks then get the event outside the
     * lock, even when this bar was not current, and the view leaves any parent.
     */
    fun dismiss(dismissEvent: Int) {
        val manager = SnackbarManager
        val dism: SnackbarManagerCallback = this.managerCallback
        synchronized(manager.lock) {
            if (manager.isCurrent(dism)) {
                manager.current = null
                if (manager.next != null) {
                    manager.showNext()
                }
            }
        }
        dispatchDismissed(dismissEvent)
        val view = this.view
        val parent = view.parent
        if (parent is ViewGroup) parent.removeView(view)
    }



    /**
     * Empty or null text hides the button and clears its listener; nothing changes if the first
     * child is not a SnackbarContentLayout.
     */
    fun setAction(text: CharSequence?, makeDismissOnClick: Boolean, listener: View.OnClickListener) {
        val child = view.getChildAt(0)
        if(child is SnackbarContentLayout) {
            val tv: Button = child.getActionView()

            if (!TextUtils.isEmpty(text)) {
                tv.setVisibility(View.VISIBLE)
                tv.setText(text)

                tv.setOnClickListener(ActionClickListener(listener,makeDismissOnClick,  this))
            } else {
                tv.setVisibility(View.GONE)
                tv.setOnClickListener(null)
            }
        }
    }


    fun show(){
        // Paused bars bypass the queue: the three runnables fire shown, hidden, then dismissed
        // with event 4, in post order.
        if (paused){
            val handler = SnackbarManager.handler
            handler.post(SnackbarRunnable(this,1))
            handler.post(SnackbarRunnable(this,2))
            handler.post(SnackbarRunnable(this,3))
            return
        }
        val manager = SnackbarManager
        synchronized(manager.lock) {
            if (manager.isCurrent(managerCallback)) {
                // Already showing: restart its timeout with the new duration
                val current = manager.current!!
                current.duration = duration
                manager.handler.removeCallbacksAndMessages(current)
                manager.scheduleTimeout(manager.current)
            } else {
                // Reuses a waiting record of this bar so a second show queues no duplicate;
                // otherwise it replaces whatever record was waiting.
                val next = manager.next
                if (next != null && next.callback.get() === managerCallback) {
                    next.duration = duration
                } else {
                    manager.next = SnackbarRecord(duration, managerCallback)
                }
                val current = manager.current
                // With no current bar, or when cancelling it with event 4 returns false, the next
                // record is shown now; a true return leaves showNext uncalled here.
                if (current == null || !manager.cancel(current, 4)) {
                    manager.current = null
                    manager.showNext()
                }
            }
        }
    }


    /**
     * Needs a laid-out height: for 120 px the view starts at translation 120 and slides to 0 over
     * 256 ms, reporting fractions to callbacks.
     */
    fun animateIn(){
        view.setTranslationY(view.getHeight().toFloat())
        val animator = ValueAnimator()
        animator.setIntValues(view.getHeight(), 0)
        animator.setInterpolator(INTERPOLATOR)
        animator.setDuration(256)
        animator.addListener(SnackbarShowListener(this))
        animator.addUpdateListener(SnackbarAnimationListener(this, 1))
        animator.start()
    }



    companion object {
        val DEFAULT_TYPE = 0

        val INTERPOLATOR = FastOutSlowInInterpolator()
        val HANDLER: Handler = Handler(Looper.getMainLooper(), SnackbarMessageHandler())
    }
}
