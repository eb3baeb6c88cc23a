/*
 * Queues PurchasesListener for these purchases on the application's lprTask.
 */
package pl.bralavia.funnyweather.support

import com.android.billingclient.api.Purchase

internal suspend fun purchaseRefresh(purchases: List<Purchase>, app: LApplication) {
    app.lprTask.execute {
        PurchasesListener(purchases, app)
    }
}
