/*
 * Runs the wrapped click listener first and then, when makeDismissOnClick is set, dismisses the
 * bar through its queue with event 1.
 */
package snackbar.internal

import android.view.View

class ActionClickListener(val listener: View.OnClickListener, val makeDismissOnClick: Boolean,val snackbar: Snackbar): View.OnClickListener {

    override fun onClick(view: View) {
        val target = this.snackbar
        listener.onClick(view)
        if (makeDismissOnClick) {
            target.dismissByQueue(1)
        }
    }
}
