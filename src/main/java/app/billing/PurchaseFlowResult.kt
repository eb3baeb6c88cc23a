package app.billing

/** What a purchase flow needs before it is launched (SubscriptionsViewModel.createPurchaseFlow). */
sealed class PurchaseFlowResult {
    /**
     * @property obfuscatedAccountId the hashed install id handed to Play, null when unknown.
     * @property oldPurchaseToken the owned subscription this purchase replaces, null for a new one.
     */
    data class Success(
        val product: PurchasableProduct,
        val obfuscatedAccountId: String?,
        val oldPurchaseToken: String?,
    ) : PurchaseFlowResult()
}
