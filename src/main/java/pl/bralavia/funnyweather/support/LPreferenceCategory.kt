/*
 * LPreferenceCategory is a preference category that hides itself whenever none of its children is
 * visible, recomputing this each time the hierarchy changes. Its row allows a divider above and
 * none below, the reverse of LPreference rows. It also hides a categoryDivider view if the layout
 * has one and removes the padding around the title.
 */
package pl.bralavia.funnyweather.support

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import pl.bralavia.funnyweather.shared.R

class LPreferenceCategory : PreferenceCategory {
    // Hides the category when none of its preferences is visible
    val autoHide = true
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    constructor(context: Context) : super(context, null)

    /**
     * Rechecked after every hierarchy change; for example, three children all hidden make the
     * category hidden, and one visible child shows it again.
     */
    public override fun notifyHierarchyChanged() {
        super.notifyHierarchyChanged()
        if (autoHide) {
            isVisible = (0 until preferenceCount).any { getPreference(it).isVisible }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.isDividerAllowedAbove = true
        holder.isDividerAllowedBelow = false
        holder.itemView.findViewById<View>(R.id.categoryDivider)?.isVisible = false
        // Clears padding on the title's parent container, not on the title itself.
        holder.itemView.findViewById<View?>(android.R.id.title)?.let {
            (it.parent as ViewGroup).setPadding(0, 0, 0, 0)
        }
    }
}
