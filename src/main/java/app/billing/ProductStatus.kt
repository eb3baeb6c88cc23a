package app.billing

import androidx.annotation.StringRes
import pl.bralavia.funnyweather.R

/** What the subscriptions screen can do with a listed product; [labelRes] is its button text. */
enum class ProductStatus(@StringRes val labelRes: Int) {
    /** Can be bought. */
    PURCHASABLE(R.string.purchase),
    /** Can be bought as a change of plan (another premium product is owned). */
    CHANGEABLE(R.string.purchase),
    /** Already owned. */
    OWNED(R.string.item_already_owned),
    /** Listed but not offered now (no offer for this user); cannot be bought. */
    UNAVAILABLE(R.string.unavailable_neuter),
}
