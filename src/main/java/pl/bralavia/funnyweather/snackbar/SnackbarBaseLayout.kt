/*
 * Root frame of a snackbar. It reads elevation from the Material SnackbarLayout style, makes
 * itself clickable, and passes attach and layout events to listener objects set on it. After a
 * layout, it clears the layout listener on the snackbar's view and starts the entrance animation.
 * When detached from the window, it dismisses the snackbar if the manager still tracks it.
 */
package pl.bralavia.funnyweather.snackbar

import androidx.core.view.ViewCompat

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import snackbar.internal.AttachStateChangeListener
import snackbar.internal.LayoutChangeListener
import snackbar.internal.SnackbarListener
import snackbar.internal.Snackbar
import snackbar.internal.SnackbarManager
import snackbar.internal.SnackbarCallback

import com.google.android.material.R as MaterialR

class SnackbarBaseLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(
        context,
        attrs
                                                       ) {

    var layoutChangeListener         : LayoutChangeListener?      = null
    var attachStateChangeListener    : AttachStateChangeListener? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Requests inset dispatch so window insets reach this view as soon as it is attached.
        ViewCompat.requestApplyInsets(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (attachStateChangeListener as SnackbarListener?)?.apply {
            parent.let{
                val holder   = it.managerCallback
                val manager  = SnackbarManager
                val lock     = manager.lock

                // This is checked under the manager's lock. It dismisses if the holder is current
                // or queued next, or if the current record's callback is this holder.
                synchronized(lock) { manager.isCurrentOrNext(holder) || manager.current?.let {
                    holder != null && it.callback.get() === holder } ?: false }
                        .let { dismiss -> if (dismiss) Snackbar.HANDLER.post { it.dismiss(SnackbarCallback.DISMISS_EVENT_MANUAL) } }
            }
        } // attachStateChangeListener != null
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        (layoutChangeListener as SnackbarListener?)?.apply {
            parent.let{
                // Clearing this listener before animating keeps later layout passes from calling
                // animateIn again.
                it.view.layoutChangeListener = null
                it.animateIn()
            }
        }
    }

    init {
        context.obtainStyledAttributes(attrs, MaterialR.styleable.SnackbarLayout).apply {
            if (hasValue(MaterialR.styleable.SnackbarLayout_elevation)) 
                ViewCompat.setElevation(this@SnackbarBaseLayout, getDimensionPixelSize(MaterialR.styleable.SnackbarLayout_elevation, 0).toFloat())
        }.recycle()

        isClickable = true
    }
}
