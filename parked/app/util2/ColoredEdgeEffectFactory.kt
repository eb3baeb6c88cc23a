/*
 * Creates EdgeEffect objects tinted with one fixed color, always built from the RecyclerView given
 * to the constructor.
 */
package app.util2

import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.z_2

class ColoredEdgeEffectFactory(private val recyclerView: RecyclerView, private val color: Int) :
    z_2() {
    override fun Ɋ(recyclerView: RecyclerView): EdgeEffect {
        // The context comes from the stored RecyclerView, not from the method's parameter.
        val edgeEffect = EdgeEffect(this.recyclerView.context)
        edgeEffect.color = color
        return edgeEffect
    }
}
