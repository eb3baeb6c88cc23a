/*
 * Holds the CompoundButton that serves as the whole item view of a CheckListAdapter row.
 */
package app.dialog

import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

class CheckViewHolder(@JvmField val checkBox: CompoundButton) : RecyclerView.ViewHolder(checkBox)
