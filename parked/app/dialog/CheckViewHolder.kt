package app.dialog

import android.widget.CompoundButton

import androidx.recyclerview.widget.x0_2

/**
 * The button from createButton is itself the row view; no wrapper layout is involved.
 */
class CheckViewHolder(@JvmField val checkBox: CompoundButton) : x0_2(checkBox)
