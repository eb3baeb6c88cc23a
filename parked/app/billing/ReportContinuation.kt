/*
 * Keeps onPurchasesUpdated's products, StringBuilder, application, purchase list and label while
 * that method is suspended, and calls it again with null arguments on resume.
 */
package app.billing

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import pl.bralavia.funnyweather.support.LApplication

internal class ReportContinuation(
    private val owner: SubscriptionsViewModel, completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var viewModel: SubscriptionsViewModel? = null
    var products: List<*>? = null
    var builder: StringBuilder? = null
    var application: LApplication? = null
    var purchases: ArrayList<*>? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Setting the sign bit marks the resume and keeps the step number.
        label = label or Int.MIN_VALUE
        return owner.onPurchasesUpdated(null, null, this)
    }
}
