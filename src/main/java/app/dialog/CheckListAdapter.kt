/*
 * Base RecyclerView adapter for a list of checkable rows. Subclasses supply each row's title,
 * checked state and CompoundButton widget, and react to toggles through onItemChecked. Every row
 * is the button itself, full width, with top and bottom margins of 4dp and a minimum height of
 * 48dp, both converted to pixels once in init. Binding sets text, state and colours, then attaches
 * a CheckListener that reports the row's position.
 */
package app.dialog

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import app.theme.AppColors
import app.util4.AppUtils

import pl.bralavia.funnyweather.ThemedAdapter

abstract class CheckListAdapter(@JvmField val context: Context, colors: AppColors) : ThemedAdapter(colors) {
    /**
     * In px
     */
    @JvmField
    val margin: Int

    /**
     * In px
     */
    @JvmField
    val minHeight: Int
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val compoundButton = createButton(context)
        val layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.bottomMargin = margin
        layoutParams.topMargin = layoutParams.bottomMargin
        compoundButton.minHeight = minHeight
        compoundButton.layoutParams = layoutParams
        return CheckViewHolder(compoundButton)
    }

    override fun onBindViewHolder(viewHolderq: RecyclerView.ViewHolder, position: Int) {
        viewHolderq as CheckViewHolder
        val compoundButton = viewHolderq.checkBox
        compoundButton.setBackgroundColor(Color.TRANSPARENT)
        compoundButton.text = getTitle(position)
        compoundButton.textSize = 18f
        // Removing the listener before setting isChecked stops a recycled button's previous
        // listener from reporting this programmatic change as a toggle of its old position.
        compoundButton.setOnCheckedChangeListener(null)
        compoundButton.isChecked = isChecked(position)
        compoundButton.setOnCheckedChangeListener(CheckListener(this, position, compoundButton))
        compoundButton.setTextColor(colors.background)
    }

    abstract fun isChecked(position: Int): Boolean
    abstract fun getTitle(position: Int): CharSequence?
    abstract fun createButton(context: Context): CompoundButton
    abstract fun onItemChecked(position: Int, isChecked: Boolean, view: CompoundButton?)

    init {
        margin = AppUtils.dpToPx(context, 4)
        minHeight = AppUtils.dpToPx(context, 48)
    }
}
