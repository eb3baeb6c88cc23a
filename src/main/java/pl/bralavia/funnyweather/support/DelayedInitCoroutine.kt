package pl.bralavia.funnyweather.support

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

suspend fun delayedInitCoroutine(application: LApplication, skuBase: String) {
    // wait a little over twenty seconds before the delayed purchase check
    delay(TimeUnit.SECONDS.toMillis(20) + 1)
    // For example, base "pro" gives "pro_delayed".
    val delayedSkuStr = "${skuBase}_delayed"
    val skuPurchase = LApplication.createPurchaseParam(application, delayedSkuStr)
    LApplication.processPurchase(application, skuPurchase, 3)
}
