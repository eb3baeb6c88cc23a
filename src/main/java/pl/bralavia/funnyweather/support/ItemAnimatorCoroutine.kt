/*
 * Waits 256 ms, then installs a DefaultItemAnimator on the settings fragment's list.
 */
package pl.bralavia.funnyweather.support

import androidx.recyclerview.widget.DefaultItemAnimator
import kotlinx.coroutines.delay

internal suspend fun setItemAnimator(fragment: SettingsActivity.SettingsFragment) {
    delay(256L)
    fragment.listView.itemAnimator = DefaultItemAnimator()
}
