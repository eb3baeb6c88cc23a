package snackbar

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import pl.bralavia.funnyweather.snackbar.SnackbarCustomContentLayout
import snackbar.internal.Snackbar
import pl.bralavia.funnyweather.snackbar.SnackbarContentLayout

/** Builds the app's snackbars, attached to the nearest suitable parent of a view. */
object LSnackbar {

    /** A snackbar showing [text]; [duration] is in ms, or one of the SnackbarManager lengths. */
    @JvmStatic
    fun make(view: View, text: CharSequence, duration: Int): Snackbar {
        val parent = findSuitableParent(view)
        val content = SnackbarContentLayout(parent.context)
        return Snackbar(parent, content, content, text, duration)
    }

    /** A snackbar showing a custom [content] view instead of a message. */
    @JvmStatic
    fun make(view: View, content: View, duration: Int): Snackbar {
        val parent = findSuitableParent(view)
        val layout = SnackbarCustomContentLayout(parent.context)
        layout.setContent(content)
        return Snackbar(parent, layout, layout, null, duration)
    }

    /**
     * The first CoordinatorLayout up the hierarchy (so swipe-to-dismiss works), else the
     * activity content frame, else the outermost FrameLayout found on the way.
     */
    private fun findSuitableParent(view: View): ViewGroup {
        var current: View? = view
        var fallback: ViewGroup? = null
        while (current != null) {
            if (current is CoordinatorLayout) return current
            if (current is FrameLayout) {
                if (current.id == android.R.id.content) return current
                fallback = current
            }
            current = current.parent as? View
        }
        return fallback ?: throw IllegalArgumentException(
            "No suitable parent found from the given view. Please provide a valid view."
        )
    }
}
