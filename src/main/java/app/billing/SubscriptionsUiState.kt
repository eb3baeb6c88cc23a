package app.billing

import com.google.common.base.MoreObjects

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
    val manageAction: ListTail = IabRestoreState,
    val transientMessage: TransientMessage? = null,
    val errorMessage: MessageWrapper? = null,
    val purchaseFlowHandler: BillingFlowLauncher? = null,
    val prepareFeedback: ReloadRequest? = null
) {

    /**
     * Only the product count is printed, while the data class equals still compares full lists.
     * The default state starts refreshing, with no products.
     */
    override fun toString(): String =
        MoreObjects.toStringHelper("SubscriptionsViewModel\$UiState")
            .addValue("availableProducts=${availableProducts.size}")
            .addValue("isRefreshing=$isRefreshing")
            .addValue("manageAction=$manageAction")
            .addValue("transientMessage=$transientMessage")
            .addValue("errorMessage=$errorMessage")
            .addValue("purchaseFlowHandler=$purchaseFlowHandler")
            .addValue("prepareFeedback=$prepareFeedback")
            .toString()
}
