/*
 * Takes an optional Throwable and, regardless of it, removes the layout listener held in the
 * shared Ref.
 */
package app.view

import android.view.View
import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

class LayoutListenerRemover(
    val view: View,
    val ref: Ref.ObjectRef<ViewTreeObserver.OnGlobalLayoutListener>
) : (Throwable?) -> Unit {

    override fun invoke(e: Throwable?) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(ref.element)
    }
}
