/*
 * Picks the controllers in source that satisfy spec, turns each one into a flow through a
 * ControllerTask, merges those flows with FlowCollector2 and collects the result into a
 * ScopedBlock built from callback and spec.
 */
package filter

import app.core.ProductType
import app.flow.ControllerFlow
import app.flow.Flow
import app.flow.FlowCollector2
import app.flow.SafeFlow
import app.flow.SafeFlowWrapper
import firebase.sessions.data.ScopedBlock
import collections.CollectionSizes
import collections.CollectionUtils
import controllers.Controller
import controllers.ControllerTask
import kotlinx.coroutines.CoroutineScope
import common.ConstraintControllers

class FilteredSpecRunner(
    val source: ConstraintControllers,
    val spec: ProductType,
    val callback: SpecCallback
) {

    @Suppress("UNCHECKED_CAST")
    suspend fun CoroutineScope.runSpec() {
        val matching = ArrayList<Controller>()
        // Keeps the order of source.controllers; with no match, FlowCollector2 receives an empty
        // array.
        for (controller in source.controllers as Iterable<*>) {
            // An element that is not a Controller makes this cast throw ClassCastException before
            // any flow is built.
            if ((controller as Controller).isSatisfied(spec)) {
                matching.add(controller)
            }
        }
        // The list is presized to the number of matches, one ControllerFlow per matching
        // controller.
        val flows = ArrayList<Any?>(CollectionSizes.sizeOf(matching))
        for (controller in matching) {
            flows.add(ControllerFlow(ControllerTask(controller, null)))
        }
        val array = (CollectionUtils.toList(flows) as Collection<Flow>).toTypedArray()
        val combined: Flow = FlowCollector2(array, 1)
        // Only wrap flows that do not already suppress repeated values
        val distinct = if (combined !is SafeFlow) SafeFlowWrapper(combined) else combined
        // Suspends until collection ends, so runSpec returns only after the merged flow completes
        // or fails.
        distinct.collectMaybeIsolatedSrc(ScopedBlock(2, callback, spec))
    }
}
