/*
 * Fills a RecyclerView with subscription product cards, one management card and an empty-state
 * card, all drawn from one SubscriptionsUiState. The init block collects the StateFlow in the
 * activity's lifecycle scope, swaps in each new state and rebinds the whole list, so
 * getItemViewType, getItemCount and onBindViewHolder all read the same state field. Clicks go back
 * to the caller through onPurchase for products and onProductSelected for the management action.
 * Starting a restore sets a flag, so the next restore-failure card that gets bound scrolls into
 * view. Each holder recolors itself from the adapter's theme colors only when those colors change.
 */
package app.ideas

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import app.billing.GooglePlaySubscriptions
import app.billing.IabRestoreState
import app.billing.ListTail
import app.billing.PerpetualOwned
import app.billing.ProductStatus
import app.billing.PurchasableProduct
import app.billing.RestoreFailed
import app.billing.RewardedInfo
import app.billing.SubscriptionsUiState
import app.core2.SubscriptionRows
import app.core2.TextViews
import kotlinx.coroutines.flow.StateFlow
import app.reward.RewardedAdManager
import app.util4.AppUtils
import app.widget.AnimatedImageView

import kotlinx.coroutines.launch

import pl.bralavia.funnyweather.BaseActivity
import pl.bralavia.funnyweather.ThemedAdapter
import pl.bralavia.funnyweather.UiCensorship
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.shared.R
import pl.bralavia.funnyweather.R as AppR

class SubscriptionsAdapter(
    activity: BaseActivity,
    private val dataFlow: StateFlow<SubscriptionsUiState>,
    private val onPurchase: (PurchasableProduct) -> Unit,
    private val onProductSelected: (ListTail) -> Unit,
) : ThemedAdapter(activity.themeDelegate.colors) {

    /**
     * The state the list is drawn from. The collector in init replaces it on each emission and
     * then calls notifyDataSetChanged, so row count and row contents always come from the same
     * snapshot.
     */
    public var state = SubscriptionsUiState()

    /**
     * Supplies the strings shown in the cards through getCensoredString, both in bindText and for
     * the empty-state texts.
     */
    private val resources: UiCensorship = activity.censorship

    /**
     * Held only so a restore failure can scroll the list. It is null while the adapter is
     * detached, and then the scroll is skipped.
     */
    private var recyclerView: RecyclerView? = null

    // Set when a restore was started; the failure row then scrolls into view once
    private var scrollPending: Boolean = false

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Keeps the attached list for the smooth scroll that follows a restore failure.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Dropped on detach so the adapter does not scroll a list it no longer belongs to.
        this.recyclerView = null
    }

    /**
     * Card for the single management row. It uses the same layout as a product card but binds the
     * subtitle, caption and divider, which onBindViewHolder then hides.
     */
    private inner class ManageHolder(itemView: View) : ColoredViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.FrameLayout_res_0x7f0a0545)
        val subtitle = itemView.findViewById<TextView>(R.id.FrameLayout_res_0x7f0a04ea)

        val actionButton = itemView.findViewById<Button>(R.id.FrameLayout_res_0x7f0a0507)

        val description = itemView.findViewById<TextView>(R.id.FrameLayout_res_0x7f0a04dd)

        val caption = itemView.findViewById<TextView>(R.id.FrameLayout_res_0x7f0a04e5)
        val divider = itemView.findViewById<View>(R.id.FrameLayout_res_0x7f0a04eb)

        override fun refresh() {
            // A holder that has not been given colors yet keeps its layout defaults.
            val colors = appColors ?: return
            (itemView as? CardView)?.setCardBackgroundColor(colors.card)
            title.setTextColor(colors.cardTitle)
            subtitle.setTextColor(colors.cardText)
            description.setTextColor(colors.cardText)
            caption.setTextColor(colors.cardText)
            divider.setBackgroundColor(colors.cardText)
            actionButton.setTextColor(colors.accent)
        }
    }

    /**
     * Passes every management action on to the caller. Only a restore request arms scrollPending,
     * which onBindViewHolder reads when it later binds a RestoreFailed card.
     */
    private fun manageButtonClicked(action: ListTail) {
        if (action is IabRestoreState) {
            scrollPending = true
        }
        onProductSelected(action)
    }

    /**
     * Card for one purchasable product. Its position is used directly as the index into
     * availableProducts.
     */
    private inner class ProductHolder(itemView: View):
        ColoredViewHolder(itemView) {
        val title = itemView.findViewById<TextView>(R.id.FrameLayout_res_0x7f0a0545)
        val description = itemView.findViewById<TextView>(R.id.FrameLayout_res_0x7f0a04dd)
        val price = itemView.findViewById<TextView>(R.id.FrameLayout_res_0x7f0a04f4)

        val purchaseButton = itemView.findViewById<Button>(R.id.FrameLayout_res_0x7f0a0508)

        val trialText = itemView.findViewById<TextView>(R.id.FrameLayout_res_0x7f0a04e0)
        val trialTerm = itemView.findViewById<TextView>(R.id.FrameLayout_res_0x7f0a04e3)

        override fun refresh() {
            val colors = appColors ?: return
            (itemView as? CardView)?.setCardBackgroundColor(colors.card)
            title.setTextColor(colors.cardTitle)
            description.setTextColor(colors.cardText)
            price.setTextColor(colors.cardTitle)
            trialText.setTextColor(colors.accent)
            trialTerm.setTextColor(colors.cardText)
            purchaseButton.setTextColor(colors.accent)
        }
    }

    /**
     * Checks the status again at click time, so a click that reaches a holder for a product that
     * is no longer buyable does nothing.
     */
    private fun purchaseButtonClicked(productWithStatus: PurchasableProduct) {
        when (productWithStatus.status) {
            ProductStatus.PURCHASABLE, ProductStatus.CHANGEABLE
                -> onPurchase(productWithStatus)
            else -> Unit
        }
    }

    /**
     * Shown in place of products when none are available. It shows the loading, error or
     * no-subscriptions text with a matching animation.
     */
    private inner class EmptyHolder(itemView: View) : ColoredViewHolder(itemView) {
        val text = itemView.findViewById<TextView>(R.id.TextView_res_0x7f0a0588)
        val animator = itemView.findViewById<AnimatedImageView>(R.id.AnimatedImageView)

        override fun refresh() {
            val colors = appColors ?: return
            text.setTextColor(colors.recyclerText)
            animator.setColorFilter(colors.recyclerText)
        }
    }

    /**
     * With no products, row 0 is the management card and every later row is the empty state.
     * Otherwise the last row is the management card and all earlier rows are products. For
     * example, with 3 products and an item count of 4, rows 0 to 2 are products and row 3 is
     * management.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            state.availableProducts.isEmpty() -> when(position) {
                0 -> VIEW_TYPE_MANAGE
                else -> VIEW_TYPE_EMPTY
            }
            position == itemCount - 1 -> VIEW_TYPE_MANAGE
            else -> VIEW_TYPE_PRODUCT
        }
    }

    /**
     * The row count comes from SubscriptionRows, not from the size of the product list, so
     * getItemViewType and the product indexing in onBindViewHolder depend on how that count
     * relates to availableProducts.
     */
    override fun getItemCount(): Int = SubscriptionRows.getPaddedSize(state)

    /**
     * Management and product rows inflate the same subscription item layout and differ only in
     * their holder class. The empty row uses its own layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColoredViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            VIEW_TYPE_EMPTY -> inflater
                .inflate(2131558626, parent, false)
                .let { EmptyHolder(it) }
            else -> inflater
                .inflate(R.layout.layout_subscription_item, parent, false).let {
                    when (viewType) {
                        VIEW_TYPE_MANAGE -> ManageHolder(it)
                        else -> ProductHolder(it)
                    }
                }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ProductHolder -> {
                // Valid only while every product row's position is below the size of
                // availableProducts, which getItemViewType relies on.
                val productWithStatus = state.availableProducts[position]
                val product = productWithStatus.productInfo

                holder.apply {
                    TextViews.setTextOrHide(description, product.description)
                    TextViews.setTextOrHide(title, product.title)
                    TextViews.setTextOrHide(price, product.localizedPrice(context))

                    // For a trial of 7 days this joins the localized free-trial label with the
                    // plural text for 7 days. Without a trial the text is empty.
                    val trialText = if (product.trialPeriodDays > 0) {
                        val trial = LocaleHelper.getString(context, AppR.string.free_trial)
                        val days = context.resources.getQuantityString(
                            R.plurals.trial_days,
                            product.trialPeriodDays,
                            product.trialPeriodDays
                        )
                        "$trial $days"
                    } else {
                        ""
                    }
                    TextViews.setTextOrHide(holder.trialText, trialText)

                    // The term line appears only for products with a billing period, and its
                    // wording depends on whether the product has a trial.
                    trialTerm.run {
                        when {
                            product.billingPeriod.isEmpty() -> {
                                visibility = View.GONE
                            }
                            else -> {
                                visibility = View.VISIBLE

                                if (product.trialPeriodDays > 0) {
                                    setText(AppR.string.trial_cancel_term)
                                } else {
                                    setText(AppR.string.no_trial_term)
                                }
                            }
                        }
                    }

                    // Holders are recycled, so the disabled branch must also clear the listener.
                    // Otherwise a card reused for a non-buyable product would keep the click
                    // handler of a previous product.
                    when (productWithStatus.status) {
                        ProductStatus.PURCHASABLE, ProductStatus.CHANGEABLE -> {
                            purchaseButton.isClickable = true
                            purchaseButton.isEnabled = true
                            purchaseButton.setOnClickListener { purchaseButtonClicked(productWithStatus) }
                        }
                        else -> {
                            purchaseButton.isClickable = false
                            purchaseButton.isEnabled = false
                            purchaseButton.setOnClickListener(null)
                        }
                    }

                    purchaseButton.bindText(productWithStatus.status.labelRes)
                }
            }
            is ManageHolder -> {
                holder.run {
                    // The branch chosen here sets the titles and button text. bindText also makes
                    // each bound view visible again, which undoes a GONE left on a recycled holder
                    // by the PerpetualOwned or RewardedInfo branch.
                    val action = state.manageAction
                    when (action) {
                        is GooglePlaySubscriptions -> {
                            title.bindText(R.string.subs_manage_gp)
                            description.bindText(R.string.subs_manage_google_play_description)
                            actionButton.bindText(R.string.manage_pro_subs)
                        }
                        is IabRestoreState -> {
                            title.bindText(R.string.iab_restore_title)
                            description.bindText(R.string.iab_restore_description)
                            actionButton.bindText(R.string.iab_restore)
                        }
                        is RestoreFailed -> {
                            // A null error means the restore found no purchases. Otherwise the
                            // error's message is used as a string resource id.
                            when (val error = state.errorMessage) {
                                null -> {
                                    title.bindText(R.string.no_purchases_to_restore)
                                    description.bindText(R.string.iab_failed_restore_description)
                                }
                                else -> {
                                    title.bindText(R.string.purchase_restore_error)
                                    TextViews.setTextOrHide(
                                        description,
                                        LocaleHelper.getString(context, error.message as Int)
                                    )
                                }
                            }

                            actionButton.bindText(R.string.contact)

                            // Runs once per restore request: the flag is cleared before scrolling,
                            // so later rebinds of the same failure card do not scroll again. After
                            // 512 ms the action button is shown as pressed, to draw attention to
                            // the contact action.
                            if (scrollPending) {
                                scrollPending = false
                                recyclerView?.smoothScrollToPosition(SubscriptionRows.getPaddedSize(state))
                                holder.itemView.postDelayed(
                                    { holder.actionButton.isPressed = true },
                                    512L
                                )
                            }
                        }
                        is PerpetualOwned -> {
                            title.bindText(R.string.perpetual_owned)
                            description.bindText(R.string.perpetual_owned_description)
                            actionButton.visibility = View.GONE
                        }
                        is RewardedInfo -> {
                            title.bindText(R.string.rewarded_info_title)
                            // Shows the expiry as a date and the time left until it. For an expiry
                            // one hour from now, the duration formatter receives about 3,600,000
                            // ms.
                            val actualDescription = action
                                .expiryMillis.let { expiry3 ->
                                    with(LocaleHelper) { context.getFormattedString(
                                        R.string.rewarded_ad_claimed_dialog_content,
                                        RewardedAdManager.formatDateTime(
                                            context,
                                            expiry3
                                        ),
                                        AppUtils.formatDuration(
                                            expiry3 - System.currentTimeMillis(),
                                            shortMode = true
                                        )
                                    ) }
                                }

                            TextViews.setTextOrHide(description, actualDescription)

                            actionButton.visibility = View.GONE
                        }
                    }

                    // Management cards never show the subtitle, caption or divider of the shared
                    // layout.
                    TextViews.setTextOrHide(subtitle, null)
                    TextViews.setTextOrHide(caption, null)
                    divider.visibility = View.GONE

                    // The listener is set even when an earlier branch hid the button. The click
                    // carries the action captured at bind time, not whatever state holds when the
                    // click happens.
                    actionButton.run {
                        isClickable = true
                        isEnabled = true
                        setOnClickListener { this@SubscriptionsAdapter.manageButtonClicked(action) }
                    }
                }
        }
            is EmptyHolder -> {
                holder.run {
                    when {
                        // Loading takes priority over any stored error, so a refresh in progress
                        // always shows the loading text.
                        state.isRefreshing -> {
                            text.text = this@SubscriptionsAdapter.resources.getCensoredString(
                                context,
                                AppR.string.subscriptions_empty_text_loading
                            )
                            animator.startDrawableAnimation(2131230870)
                        }
                        else -> {
                            val error = state.errorMessage
                            if (error != null) {
                                text.text = LocaleHelper.getString(context, error.message as Int)
                                animator.startDrawableAnimation(2131230871)
                            } else {
                                text.text = this@SubscriptionsAdapter.resources.getCensoredString(
                                    context,
                                    AppR.string.subscriptions_empty_text_no_subscriptions
                                )
                                animator.startDrawableAnimation(2131230871)
                            }
                        }
                    }
                }
            }
        }

        // Re-theme the holder only when the adapter's colors differ from the ones it was drawn with
        (holder as ColoredViewHolder).run {
            // The colors come from the ThemedAdapter base class and are compared with those the
            // holder last drew with.
            val colors = this@SubscriptionsAdapter.colors
            if (appColors == null || colors != appColors) {
                appColors = colors
                refresh()
            }
        }
    }

    /**
     * The collection runs as long as the activity's lifecycle scope. Each emission rebinds every
     * row, because the number of rows and the type of each row can change with the new state.
     */
    init {
        activity.lifecycleScope.launch {
            dataFlow.collect { state = it; notifyDataSetChanged() }
        }
    }

    /**
     * Resolves the resource through the censorship helper and forces the view visible. Branches
     * that hide a view must therefore do so after any bindText call on that view.
     */
    private fun TextView.bindText( res: Int) {
        text = this@SubscriptionsAdapter.resources.getCensoredString(context, res)
        visibility = View.VISIBLE
    }

    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_PRODUCT = 1
        private const val VIEW_TYPE_MANAGE = 2

        private const val VIEW_TYPE_EMPTY = 3
    }
}
