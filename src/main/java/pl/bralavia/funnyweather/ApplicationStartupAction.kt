/*
 * Startup step that passes the application to the location helper so it removes its legacy files.
 */
package pl.bralavia.funnyweather

import pl.bralavia.funnyweather.support.LApplication
import kotlinx.coroutines.CoroutineScope

class ApplicationStartupAction(private val application: LApplication) {
    suspend operator fun invoke(scope: CoroutineScope) {
        LocationHelper.removeLegacyFiles(application)
    }
}
