/*
 * Accepts only ExpandedWeatherIndicator items, for filtering expanded views when recoloring.
 */
package pl.bralavia.funnyweather.cards

object ExpandedIndicatorFilter : Function1<Any?, Boolean> {
    override fun invoke(item: Any?): Boolean {
        return item is ExpandedWeatherIndicator
    }
}
