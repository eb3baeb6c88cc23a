package app.core2

import app.billing.ListTail
import app.billing.SubscriptionsUiState

/**
 * Row layout of the subscriptions list: one row per available product, then the tail row
 * ([SubscriptionsUiState.manageAction]).
 */
object SubscriptionRows {

    @JvmStatic
    fun isEmptyNonZero(count: Int, state: SubscriptionsUiState): Boolean =
        state.availableProducts.isEmpty() && count != 0

    // One slot past the products, never fewer than two. Example: 0 products gives 2, and 3
    // products give 4.
    @JvmStatic
    fun getPaddedSize(state: SubscriptionsUiState): Int {
        val paddedSize = state.availableProducts.size + 1
        return if (paddedSize < 2) 2 else paddedSize
    }

    // Indices at or past the product count map to manageAction. Example: with 3 products,
    // index 3 gives manageAction and index 2 gives null.
    @JvmStatic
    fun getTailIfAtEnd(index: Int, state: SubscriptionsUiState): ListTail? =
        if (index < state.availableProducts.size) null else state.manageAction
}
