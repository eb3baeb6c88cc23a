/*
 * Loops without end, calling update and then refresh on the screen's wholeAppScope while ads are
 * enabled, and otherwise waiting for the app to start.
 */
package pl.bralavia.funnyweather

import app.ui.EnableableView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

suspend fun poll(scope: CoroutineScope, screen: BaseActivity,
                        enableableView: EnableableView) {
    if (!scope.isActive) return
    while (true) {
        if (screen.app.areAdsEnabled()) {
            screen.wholeAppScope?.update()
            if (!scope.isActive) {
                return
            }
            // The view stays enabled only while refresh runs, and the isActive checks are the
            // loop's only return points.
            enableableView.setEnabled(true)
            screen.wholeAppScope?.refresh()
            enableableView.setEnabled(false)
            if (!scope.isActive) {
                return
            }
        } else {
            if (!screen.app.isReady()) {
                delay(512)
            }
            screen.app.awaitStart()
        }
    }
}
