package app.billing

import android.app.Activity
import app.util2.AppUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.CoroutineSingletons
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

/**
 * Waits for the purchases list, then opens the store's subscriptions page for this app. The page
 * is narrowed to one product when that product is known.
 */
internal class OpenSubscriptionsLambda(
    private val owner: SubscriptionsViewModel, private val activity: Activity,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<*>, Any?> {
    protected var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        OpenSubscriptionsLambda(owner, activity, completion as Continuation<Any?>)

    override fun invoke(scope: CoroutineScope, completion: Continuation<*>): Any? =
        (create(scope, completion) as OpenSubscriptionsLambda).invokeSuspend(Unit)

    override fun invokeSuspend(result: Any?): Any? {
        var result = result
        val singletons = CoroutineSingletons.COROUTINE_SUSPENDED

        when (label) {
            0 -> {
                val purchases = owner.purchases
                label = 1
                // Suspends until purchases has a value. Label 1 makes the resume go straight to
                // building the link.
                result = purchases.awaitValue(this)
                if (result === singletons) {
                    return singletons
                }
            }
            1 -> {}
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        // A null list or no chosen product leaves the sku parameter off.
        val list = result as List<*>?
        val product: PurchaseResult? =
            list?.let { C5.H_2.Z(it) as PurchaseResult? }
        val productType: ProductType? = product?.purchaseData?.productType
        // The capacity is only a sizing hint: 128 without an sku, 256 with one.
        val builder = StringBuilder(if (productType == null) 128 else 256)
        builder.append(
            "https://play.google.com/store/account/subscriptions?package=com.example.app.release"
        )
        if (productType != null) {
            builder.append("&sku=" + productType.sku)
        }
        val url = builder.toString()
        AppUtils.viewUrl(activity, url)
        return Unit
    }
}
