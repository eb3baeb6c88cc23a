package app.billing

import android.content.Context
import com.google.common.base.MoreObjects
import hashing.HashCombiner
import app.billing.PurchaseUtils.parseDurationDays
import app.log.Logger2
import pl.bralavia.funnyweather.LocaleHelper
import pl.bralavia.funnyweather.R
import pl.bralavia.funnyweather.iab.IabException

/**
 * Handy holder for relevant data about the product - that we need to store.
 *
 * @constructor
 * @param productId Product identifier.
 * @param planId Plan identifier.
 * @param offerId Offer identifier.
 * @param description Description of the product.
 * @param title Name of the product.
 * @param price Subscription price. Includes its formatting, denomination symbol, and price unit.
 * @param trialCount Amount of trial period.
 * @param trialPeriod Trial period written in ISO 8601 format.
 * @param billingPeriodText Subscription period written in ISO 8601 format.
 */
class ProductInfo @Throws(IabException::class) constructor(
    val productId: Product,
    val planId: String?,
    val offerId: String?,
    val description: String?,
    title: String?,
    val price: String?,
    trialCount: Int,
    trialPeriod: String?,
    billingPeriodText: String
) : Comparable<ProductInfo> {

    /**
     * Line breaks are dropped so the title shows on one line; equals and hashCode compare the
     * stripped value.
     */
    val title = title?.replace("\n", "")

    val billingPeriod = try {
        // A result of zero or less takes the else branch below and yields a zero-cycle period.
        val billingPeriodDays = parseDurationDays(billingPeriodText)

        if (billingPeriodDays > 0) {
            // take the largest unit that divides the period into a whole number of cycles
            PeriodUnit.entries.asReversed()
                .firstNotNullOfOrNull { unit ->
                    if (billingPeriodDays % unit.days == 0) {
                        // For example, 14 days against a unit of 7 days gives 2 cycles of that
                        // unit.
                        BillingPeriod(billingPeriodDays / unit.days, unit)
                    } else {
                        null
                    }
                } ?: BillingPeriod(billingPeriodDays, PeriodUnit.DAYS)
        } else {
            BillingPeriod(0, PeriodUnit.YEARS) // forever
        }
    } catch (e: IllegalArgumentException) {
        // An unparsable billing period stops construction, unlike a bad trial period below.
        throw IabException(
            BillingResponse.UNSPECIFIED,
            "Unable to parse billing period",
            e
        )
    }

    /**
     * Trial length in days: a count of 2 with a period parsing to 7 days gives 14.
     */
    val trialPeriodDays = try {
        trialCount * parseDurationDays(trialPeriod)
    } catch (@Suppress("SwallowedException") e: IllegalArgumentException) {
        // A bad trial period is reported but tolerated, and the product then counts as having no
        // trial.
        Logger2.reportException(true, e)
        0
    }

    /**
     * Orders by total billing days, so a zero-cycle period sorts first, and equal totals compare
     * as 0 even when other fields differ.
     */
    override fun compareTo(other: ProductInfo): Int =
        (billingPeriod.cycles * billingPeriod.unit.days).compareTo(other.billingPeriod.cycles * other.billingPeriod.unit.days)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductInfo) return false
        return this.billingPeriod == other.billingPeriod &&
                this.trialPeriodDays == other.trialPeriodDays &&
                this.productId == other.productId &&
                this.planId == other.planId &&
                this.offerId == other.offerId &&
                this.price == other.price &&
                this.description == other.description &&
                this.title == other.title
    }

    override fun hashCode(): Int {
        var result = HashCombiner.combineNullable(17, productId?.hashCode())
        result = HashCombiner.combineNullable(result, planId?.hashCode())
        result = HashCombiner.combineNullable(result, billingPeriod?.hashCode())
        result = HashCombiner.combineNullable(result, offerId?.hashCode())
        result = HashCombiner.combineNullable(result, price?.hashCode())
        result = HashCombiner.combineNullable(result, description?.hashCode())
        result = HashCombiner.combineNullable(result, title?.hashCode())
        return HashCombiner.combineInt(result, trialPeriodDays)
    }

    override fun toString(): String =
        MoreObjects.toStringHelper("InAppProductInfo")
            .addValue("productId=$productId")
            .addValue("planId=$planId")
            .addValue("offerId=$offerId")
            .addValue("billingPeriod=$billingPeriod")
            .addValue("trialPeriodDays=$trialPeriodDays")
            .addValue("price=$price")
            .toString()

    /**
     * @param context Required to obtain localized strings and resolve period names.
     * @return Localized price followed by its billing period, or null when the price is unknown.
     */
    fun localizedPrice(context: Context): String? {
        if (price == null) return null
        // Zero cycles marks an unlimited period, shown as the price with no recurring interval.
        if (billingPeriod.cycles == 0) {
            return "$price ${with(LocaleHelper) { context.getString3(R.string.for_eternity) }}"
        }
        val every = with(LocaleHelper) { context.getString3(R.string.billing_every) }
        val resources = context.resources
        val unit = billingPeriod.unit
        val cycles = billingPeriod.cycles
        val period = when (cycles) {
            0 -> "\u221e " + resources.getQuantityString(unit.pluralsRes, cycles)
            // A single cycle shows only the unit name, without the number.
            1 -> resources.getQuantityString(unit.pluralsRes, 1)
            else -> "$cycles " + resources.getQuantityString(unit.pluralsRes, cycles)
        }
        return "$price $every $period"
    }
}
