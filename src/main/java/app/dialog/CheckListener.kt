/*
 * Passes a row's checked-state change on to the adapter's onItemChecked, with the position and
 * button captured when the row was bound.
 */
package app.dialog

import android.widget.CompoundButton

class CheckListener(@JvmField val owner: CheckListAdapter, @JvmField val position: Int, @JvmField val view: CompoundButton) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(b: CompoundButton, checked: Boolean) {
        owner.onItemChecked(position, checked, view)
    }
}
