/*
 * A `Runnable` that reruns a `ForecastAdapter`'s scroll listener. Every kind does the same, so it
 * can be posted for a later check.
 */
package app.ideas

class ScrollNotifier(
    val owner: ForecastAdapter,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> owner.scrollListener.onScrollChanged()
            1 -> owner.scrollListener.onScrollChanged()
            2 -> owner.scrollListener.onScrollChanged()
            else -> owner.scrollListener.onScrollChanged()
        }
    }
}
