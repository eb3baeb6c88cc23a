/*
 * Builds purchase parameters tagged giveUp and passes them to LApplication.processPurchase with
 * code 3.
 */
package pl.bralavia.funnyweather.support

import kotlinx.coroutines.delay

internal suspend fun GiveUp(app: LApplication) {
    val delayMs = 0L
    if (delayMs > 0) delay(delayMs)

    val paramsBasic = LApplication.createPurchaseParam(app, "giveUp")
    LApplication.processPurchase(app, paramsBasic, 3)
}
