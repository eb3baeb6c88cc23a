package app.util4

import android.view.View
import android.view.ViewGroup

/**
 * Walks every descendant of [root] depth-first, a group before its children. [root] itself is
 * not returned.
 */
class ViewTreeIterator(root: ViewGroup) : Iterator<View> {

    private val stack = ArrayDeque<View>()

    init {
        pushChildren(root)
    }

    override fun hasNext(): Boolean = stack.isNotEmpty()

    override fun next(): View {
        val view = stack.removeLast()
        if (view is ViewGroup) pushChildren(view)
        return view
    }

    private fun pushChildren(group: ViewGroup) {
        // pushed last-first, so the first child comes out first
        for (i in group.childCount - 1 downTo 0) stack.addLast(group.getChildAt(i))
    }
}
