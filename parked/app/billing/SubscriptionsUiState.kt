package app.billing

import com.android.billingclient.api.H_2
import com.google.common.util.concurrent.B_2

/**
 * Immutable holder for the UI state.
 *
 * @constructor
 *
 * @property availableProducts List of [PurchasableProduct] entries for display.
 * @property isRefreshing Indicates that background loading/refresh operation is in progress.
 * @property manageAction Action offered for managing the subscriptions.
 * @property transientMessage Momentary text message to show.
 * @property errorMessage Persistent error message to show.
 * @property purchaseFlowHandler Launches the billing flow of the requested product.
 * @property prepareFeedback Feedback prepared for the user.
 */
data class SubscriptionsUiState(
    val availableProducts: List<PurchasableProduct> = emptyList(),
    val isRefreshing: Boolean = true,
    val manageAction: ListTail = FeedbackSender,
    val transientMessage: TransientMessage? = null,
    val errorMessage: MessageWrapper? = null,
    val purchaseFlowHandler: BillingFlowLauncher? = null,
    val prepareFeedback: H_2? = null
) {

    /**
     * Only the product count is printed, while the data class equals still compares full lists.
     * The default state starts refreshing, with no products.
     */
    override fun toString(): String =
        B_2.r("SubscriptionsViewModel\$UiState")
            .add("availableProducts=${availableProducts.size}")
            .add("isRefreshing=$isRefreshing")
            .add("manageAction=$manageAction")
            .add("transientMessage=$transientMessage")
            .add("errorMessage=$errorMessage")
            .add("purchaseFlowHandler=$purchaseFlowHandler")
            .add("prepareFeedback=$prepareFeedback")
            .toString()
}
