package app.ideas

import pl.bralavia.funnyweather.ads.nativecommon.NativeAdCard

/**
 * Exposes the row as NativeAdCard and passes the same view to ContextViewHolder.
 */
class AdRowHolder(val adRow: NativeAdCard) : ContextViewHolder(adRow)
