/*
 * Paints the theme's listDivider drawable below every attached child of a RecyclerView, spanning
 * the width between the parent's left and right padding. Each divider starts at the child's bottom
 * plus its bottom margin and is as tall as the drawable's intrinsic height.
 */
package app.util2

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class DividerItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    val divider: Drawable

    init {
        val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider))
        // The non-null assertion throws if the theme defines no listDivider.
        divider = attributes.getDrawable(0)!!
        // The typed array is recycled as soon as the drawable has been read.
        attributes.recycle()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.getPaddingLeft()
        val right = parent.getWidth() - parent.getPaddingRight()
        val childCount = parent.getChildCount()
        for (i in 0..<childCount) {
            val child: View = parent.getChildAt(i)
            // Children must use MarginLayoutParams; other layout params throw ClassCastException.
            val params = child.getLayoutParams() as ViewGroup.MarginLayoutParams
            // For example, a child bottom of 200, a margin of 8 and a divider height of 2 give
            // bounds from 208 to 210.
            val top = child.getBottom() + params.bottomMargin
            val bottom = top + divider.getIntrinsicHeight()
            divider.setBounds(left, top, right, bottom)
            divider.draw(c)
        }
    }
}
