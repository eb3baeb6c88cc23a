/*
 * Stores the resumed value and ORs Int.MIN_VALUE into resultLabel, which sets its sign bit, before
 * calling the owner's restorePurchases with false. The other fields are never read or written by
 * the code here.
 */
package app.billing

class RefreshContinuation(val owner: SubscriptionsViewModel) {

    var viewModel: SubscriptionsViewModel? = null
    var value: Any? = null
    var error: Exception? = null
    var forceRefresh: Boolean = false
    var retry: Boolean = false
    var refreshStep: Int = 0
    var result: Any? = null
    var resultLabel: Int = 0

    suspend fun invokeSuspend(result: Any?): Any? {

        this.result = result
        val label = this.resultLabel or Int.MIN_VALUE
        this.resultLabel = label

        return owner.restorePurchases(false)

    }
}
