/*
 * Emits the first entry of values that is not DefaultController, or DefaultController when every
 * entry is the default or the array is empty.
 */
package filter

import app.flow.FlowCollector

class FirstNonDefault(
    val collector: FlowCollector<in ConstraintState>,
    val values: Array<out ConstraintState?>
) {

    @Suppress("KotlinConstantConditions")
    suspend fun collect() {
        val default = DefaultController
        var result: ConstraintState? = null
        for (i in values) {
            // A null entry also ends the search, and the elvis then turns it into the default.
            if (i != default) {
                result = i
                break
            }
        }
        val c = (result ?: default)
        collector.emit(c)
    }
}
