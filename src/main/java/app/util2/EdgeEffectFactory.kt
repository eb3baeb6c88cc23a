package app.util2

import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives the overscroll glows of [recyclerView] the colour [color] (used before Android 12, where
 * the glow is still tinted).
 */
class EdgeEffectFactory(
    private val recyclerView: RecyclerView,
    private val color: Int,
) : RecyclerView.EdgeEffectFactory() {

    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect =
        EdgeEffect(recyclerView.context).also { it.color = color }
}
