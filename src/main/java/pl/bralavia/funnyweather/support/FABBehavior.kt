/*
 * Hides the floating action button on downward scrolls and shows it on upward ones inside a
 * CoordinatorLayout. Visibility is checked first, so each animation runs only when the state
 * changes.
 */
package pl.bralavia.funnyweather.support

import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** Aktywuje animację znikania i pojawiania się FAB podczas przewijania. */
class FABBehavior : FloatingActionButton.Behavior() {

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: FloatingActionButton,
                                target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
                                dyUnconsumed: Int, type: Int, consumed: IntArray) {

        if(dyConsumed > 0 && child.visibility == View.VISIBLE) {
            WeatherUiUtils.animateFabVisibility(child, false)
        }
        else if(dyConsumed < 0 && child.visibility != View.VISIBLE) {
            WeatherUiUtils.animateFabVisibility(child, true)
        }

        // Adds all unconsumed scroll into the out array; for example, dyUnconsumed of 5 adds 5 to
        // consumed[1].
        consumed[0] += dxUnconsumed
        consumed[1] += dyUnconsumed
    }

    override fun onStartNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: FloatingActionButton,
            directTargetChild: View,
            target: View,
            axes: Int,
            type: Int
    ): Boolean {
        // Exact comparison, so a scroll reporting both axes is not tracked.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }
}
