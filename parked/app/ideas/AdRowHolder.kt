package app.ideas

import ads.slot.NativeAdView2

/**
 * Exposes the row as NativeAdView2 and passes the same view to BaseViewHolder.
 */
class AdRowHolder(val adRow: NativeAdView2) : BaseViewHolder(adRow)
