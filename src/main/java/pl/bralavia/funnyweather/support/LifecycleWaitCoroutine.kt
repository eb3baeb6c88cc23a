package pl.bralavia.funnyweather.support

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import kotlinx.coroutines.launch

internal suspend fun awaitLifecycle(fragment: SettingsActivity.SettingsFragment) {
    // Runs at once if already resumed, otherwise suspends until the fragment is resumed
    fragment.withResumed {
        // withResumed takes a non-suspending block, so the delayed setup is launched in
        // lifecycleScope instead.
        fragment.lifecycleScope.launch { setItemAnimator(fragment) }
    }
}
