package app.callbacks

import androidx.preference.PreferenceViewHolder
import app.theme.AppColors
import app.theme.ColorSetter

/**
 * Actions run on the preferences of a settings screen; [kind] selects the action:
 * 2 gives every colour-aware preference the colours [target] (an AppColors),
 * 3 briefly shows the row of [target] (the preference scrolled to) as pressed so the user sees it.
 * Typed on Any, so it can be passed both as a per-preference action and as a view holder action.
 */
class PreferenceActionCallback(
    private val target: Any,
    private val kind: Int,
) : (Any) -> Unit {

    init {
        require(kind == 2 || kind == 3) { "Unknown kind: $kind" }
    }

    override fun invoke(arg: Any) {
        when (kind) {
            2 -> (arg as? ColorSetter)?.setColors(target as AppColors)
            else -> {
                val itemView = (arg as PreferenceViewHolder).itemView
                itemView.isPressed = true
                itemView.postDelayed({ itemView.isPressed = false }, HIGHLIGHT_MILLIS)
            }
        }
    }

    private companion object {
        const val HIGHLIGHT_MILLIS = 600L
    }
}
