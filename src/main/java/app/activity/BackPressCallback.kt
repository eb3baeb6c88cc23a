package app.activity

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity

/**
 * A screen's back press: finishes [activity]. A screen opened with a shared-element transition
 * passes [afterTransition] so the transition runs in reverse before it closes.
 */
class BackPressCallback(
    private val activity: FragmentActivity,
    private val afterTransition: Boolean = false,
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (afterTransition) {
            activity.supportFinishAfterTransition()
        } else {
            activity.finish()
        }
    }
}
