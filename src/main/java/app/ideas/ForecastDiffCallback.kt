/*
 * Drives DiffUtil for two kinds of list: forecast rows from two ItemManagers, and subscription
 * rows from two SubscriptionsUiState values. The constructor used picks the mode. The two
 * constructors take their arguments in different orders: the manager one takes the new list first,
 * the subscription one the old list first. Each callback casts the stored objects back to the type
 * its mode implies, so the fields must always match mode.
 */
package app.ideas

import androidx.recyclerview.widget.DiffUtil
import app.billing.SubscriptionsUiState
import app.core2.SubscriptionRows

class ForecastDiffCallback : DiffUtil.Callback {

	/**
	 * Typed as Any because, depending on mode, they hold either managers or subscription states.
	 */
	private val newItems: Any
	private val oldItems: Any?
	// 0 = item managers, 1 = subscription states
	private val mode: Int

	constructor(newItems: ItemManager, oldItems: ItemManager?) : super() {
		mode = 0
		this.newItems = newItems
		this.oldItems = oldItems
	}

	constructor(oldItems: SubscriptionsUiState, newItems: SubscriptionsUiState) : super() {
		this.mode = 1
		this.oldItems = oldItems
		this.newItems = newItems
	}

	override fun getOldListSize(): Int {
		when (this.mode) {
			0 -> {
				// A missing old manager counts as an empty list, so DiffUtil reports every new row
				// as inserted.
				val oldItems = this.oldItems as ItemManager?
				return if (oldItems != null) {
					val itemTypes = oldItems.itemTypes
					itemTypes?.size ?: 0
				} else {
					0
				}
			}
			else -> {
				val oldItems = this.oldItems as SubscriptionsUiState
				return SubscriptionRows.getPaddedSize(oldItems)
			}
		}
	}

	override fun getNewListSize(): Int {
		return when (this.mode) {
			0 -> {
				val newItems = this.newItems as ItemManager
				newItems.itemTypes.size
			}
			else -> {
				val newItems = this.newItems as SubscriptionsUiState
				SubscriptionRows.getPaddedSize(newItems)
			}
		}
	}

	override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
		when (this.mode) {
			0 -> {
				val oldItems = this.oldItems as ItemManager?
				return if (oldItems != null) {
					val oldItemTypes = oldItems.itemTypes
					// Forecast rows match by row type alone, so any weather row counts as the same
					// item as any other weather row.
					oldItemTypes != null &&
							oldItemTypes[oldItemPosition] == (this.newItems as ItemManager).itemTypes[newItemPosition]
				} else {
					false
				}
			}
			else -> {
				val oldItems = this.oldItems as SubscriptionsUiState
				// Two empty-state rows count as one item, and so do two tail rows. A tail row
				// paired with a non-tail row never matches.
				val oldIsEmpty = SubscriptionRows.isEmptyNonZero(oldItemPosition, oldItems)
				val newItems = this.newItems as SubscriptionsUiState
				return if (oldIsEmpty && SubscriptionRows.isEmptyNonZero(newItemPosition, newItems)) {
					true
				} else if (SubscriptionRows.getTailIfAtEnd(oldItemPosition, oldItems) != null &&
						SubscriptionRows.getTailIfAtEnd(newItemPosition, newItems) != null) {
					true
				} else if (SubscriptionRows.getTailIfAtEnd(oldItemPosition, oldItems) != null ||
						SubscriptionRows.getTailIfAtEnd(newItemPosition, newItems) != null) {
					false
				} else {
					// Two products are the same item when product id, plan id and offer id all
					// match, even if other fields differ.
					val oldProduct = oldItems.availableProducts.get(oldItemPosition)
					val newProduct = newItems.availableProducts.get(newItemPosition)
					oldProduct.productInfo.productId == newProduct.productInfo.productId &&
							oldProduct.productInfo.planId == newProduct.productInfo.planId &&
							oldProduct.productInfo.offerId == newProduct.productInfo.offerId
				}
			}
		}
	}

	override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
		when (this.mode) {
			0 -> {
				val oldItems = this.oldItems as ItemManager?
				return if (oldItems != null) {
					val oldItemTypes = oldItems.itemTypes
					// Only ad rows on both sides count as unchanged, so weather and providers rows
					// always get a change notification and rebind.
					oldItemTypes != null &&
							oldItemTypes[oldItemPosition] == 1 &&
							(this.newItems as ItemManager).itemTypes[newItemPosition] == 1
				} else {
					false
				}
			}
			else -> {
				val oldItems = this.oldItems as SubscriptionsUiState
				val oldIsEmpty = SubscriptionRows.isEmptyNonZero(oldItemPosition, oldItems)
				val newItems = this.newItems as SubscriptionsUiState
				return if (oldIsEmpty && SubscriptionRows.isEmptyNonZero(newItemPosition, newItems)) {
					// An empty-state row needs redrawing only when the refreshing flag or the
					// error message changes.
					oldItems.isRefreshing == newItems.isRefreshing &&
							oldItems.errorMessage == newItems.errorMessage
				} else {
					val oldTail = SubscriptionRows.getTailIfAtEnd(oldItemPosition, oldItems)
					if (oldTail != null) {
						// A tail row is unchanged only if the new side has an equal tail at its
						// position.
						oldTail == SubscriptionRows.getTailIfAtEnd(newItemPosition, newItems)
					} else {
						if (SubscriptionRows.getTailIfAtEnd(oldItemPosition, oldItems) != null ||
								SubscriptionRows.getTailIfAtEnd(newItemPosition, newItems) != null) {
							false
						} else {
							// Products are compared with equals over the whole product, so any
							// changed field rebinds the row.
							oldItems.availableProducts.get(oldItemPosition) ==
									newItems.availableProducts.get(newItemPosition)
						}
					}
				}
			}
		}
	}
}
