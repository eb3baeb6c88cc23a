/*
 * When invoked, passes null purchases to LApplication.updatePurchases for the given application.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.CoroutineScope

internal class StartupLambdaB(private val application: LApplication) {

    suspend operator fun invoke(scope: CoroutineScope) {
        LApplication.updatePurchases(application, null)
    }

}
