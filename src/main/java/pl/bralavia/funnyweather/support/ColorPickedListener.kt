package pl.bralavia.funnyweather.support

import android.app.Dialog
import app.theme.ColorNamer
import java.util.function.IntConsumer
import ui.tasks.PickedColorTask

/**
 * Handles a colour picked for one colour preference of [fragment]: a colour the current theme
 * finds illegible for [target] is applied only once the user confirms the warning; otherwise the
 * picker closes and [extra] saves the colour at once.
 */
class ColorPickedListener(
    @JvmField val activity: ColorsSettingsActivity.ColorsSettingsFragment,
    @JvmField val target: ColorNamer?,
    @JvmField val listener: ColorPickerDialog,
    @JvmField val extra: IntConsumer,
) : ColorPickListener {

    /**
     * A null namer skips the legibility check. A non-null resolve result shows the warning instead
     * of applying the color.
     */
    override fun onColorSelected(color: Int) {
        val fragment = activity
        val namer = target
        val result = if (namer == null) {
            null
        } else {
            val host = fragment.host
            (host as ColorsSettingsActivity).themeDelegate.current.findIllegibility(host, color, namer)
        }
        val dlg: Dialog = listener
        val update = extra
        when {
            result != null -> fragment.showIllegibilityWarning(fragment.host, result, PickedColorTask(listener, color, update))
            else -> {
                dlg.dismiss()
                update.accept(color)
            }
        }
    }
}
