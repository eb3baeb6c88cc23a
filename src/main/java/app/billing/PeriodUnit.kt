package app.billing

import androidx.annotation.PluralsRes
import pl.bralavia.funnyweather.R

/**
 * Units of a billing period, smallest first; [days] counts a month as 30 and a year as 365 days,
 * as PurchaseUtils.parseDurationDays does.
 */
enum class PeriodUnit(val days: Int, @PluralsRes val pluralsRes: Int) {
    DAYS(1, R.plurals.days),
    WEEKS(7, R.plurals.weeks),
    MONTHS(30, R.plurals.months),
    YEARS(365, R.plurals.years),
}
