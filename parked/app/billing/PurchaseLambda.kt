/*
 * Buys one product as a resumable coroutine. It gets a billing client, launches the billing flow
 * for the product with that client, then hands the resulting ProductPurchaseData and the same
 * client to handlePurchaseResult. label marks the resume point: 1 waits for the client, 2 waits
 * for the flow result and 3 is done. Only a failure to get the client is caught; it is logged and
 * the purchase ends there.
 */
package app.billing

import app.log.Logger2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import pl.bralavia.funnyweather.iab.IabException

internal class PurchaseLambda(
    private val viewModel: SubscriptionsViewModel, private val product: PurchasableProduct,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<*>, Any?> {
    protected var label: Int = 0
    private var billingClient: com.android.billingclient.api.A_2? = null

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        PurchaseLambda(viewModel, product, completion as Continuation<Any?>)

    override fun invoke(scope: CoroutineScope, completion: Continuation<*>): Any? =
        (create(scope, completion) as PurchaseLambda).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        var result = result
        val singletons = CoroutineSingletons.COROUTINE_SUSPENDED
        var client: com.android.billingclient.api.A_2? = null

        when (label) {
            0, 1 -> {
                try {
                    if (label == 0) {
                        label = 1
                        result = viewModel.getBillingClient(this)
                        if (result === singletons) {
                            return singletons
                        }
                    }
                    // On label 1 the client arrives as the resume value. On label 0 it is the
                    // direct return value of getBillingClient.
                    client = result as com.android.billingclient.api.A_2
                } catch (e: IabException) {
                    Logger2.error(
                        "SubscriptionsViewModel",
                        "purchaseItem: unable to purchase: " + product + ". Billing client failed",
                        e
                    )
                    return Unit
                }

                Logger2.log(
                    "SubscriptionsViewModel",
                    "onPurchaseButtClick: purchasing: " + product
                )
                billingClient = client
                label = 2
                result = viewModel.launchBillingFlow(product, client, this)
                if (result === singletons) {
                    return singletons
                }
            }
            // Resuming after the flow restores the client from the field, while result holds the
            // flow's ProductPurchaseData.
            2 -> client = billingClient
            3 -> return Unit
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        val purchaseResult = result as ProductPurchaseData
        // Cleared before the last suspension so the field does not outlive its use.
        billingClient = null
        label = 3
        if (viewModel.handlePurchaseResult(purchaseResult, client, this) === singletons) {
            return singletons
        }
        return Unit
    }
}
