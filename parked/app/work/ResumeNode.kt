/*
 * Atomic list step: prepare succeeds only while the job's state is still expected, and complete
 * swings the affected node's next from this step to node on success, or back to oldNext on
 * failure.
 */
package app.work

import internals.AtomicStep
import internals.LinkedNode
import internals.Symbols
import markers.Marker

class ResumeNode(
    @JvmField val node: LinkedNode,
    @JvmField val job: Fetcher,
    expectedState: IncompleteState,
) : AtomicStep() {
    @JvmField var oldNext: LinkedNode? = null
    @JvmField val expected: Any = expectedState

    override fun prepare(affected: Any?): Marker? = if (job.currentState() === expected) null else Symbols.CONDITION_FALSE

    override fun complete(affected: Any?, failure: Any?) {
        val current = affected as LinkedNode
        val success = failure == null
        val update = if (success) {
            node
        } else this.oldNext
        if (update != null) {
            val updater = LinkedNode.nextUpdater
            do {
                if (updater.compareAndSet(current, this, update)) {
                    if (success) {
                        // On success oldNext must already be set, or the !! throws.
                        node.completeAdd(this.oldNext!!)
                    }
                    return
                }
            } while (updater.get(current) === this)
        }
    }
}
