/*
 * Checks a job spec against a list of constraint controllers, each pairing one kind of constraint
 * with a state tracker. The tracker-based constructor builds seven controllers over four trackers.
 * isSatisfied collects every controller whose constraint the spec uses and whose tracker's current
 * state blocks it. The spec passes only when that collection stays empty.
 */
package common

import collections.IterableStrings
import collections.Lists
import controllers.ConstraintCheck
import controllers.NetworkStateConstraint
import controllers.NetworkTypeConstraint
import controllers.TrackerConstraint
import entries.EntryKey
import naming.LogTags
import filter.SimpleNameMapper
import tracking.JobSpec
import app.core.ReauthContinuation
import trackers.BroadcastStateTracker
import trackers.StateTracker
import worklog.WorkLogger
import java.util.AbstractMap

class ConstraintControllers : EntryVisitor {

    @JvmField
    val controllers: MutableList<Any?>

    constructor(trackers: ReauthContinuation) {
        // The network tracker is cast once and shared by the last four controllers.
        val networkTracker = trackers.c as StateTracker
        controllers = Lists.listOf(
            arrayOf<ConstraintCheck>(
                TrackerConstraint(trackers.a as StateTracker, 0),
                TrackerConstraint(trackers.b as BroadcastStateTracker),
                TrackerConstraint(trackers.d as StateTracker, 4),
                TrackerConstraint(networkTracker, 2),
                TrackerConstraint(networkTracker, 3),
                NetworkStateConstraint(networkTracker),
                NetworkTypeConstraint(networkTracker),
            )
        )
    }

    constructor(controllers: ArrayList<Any?>) {
        this.controllers = controllers
    }

    /**
     * @return true if all of the constraints are met for the given spec.
     */
    fun isSatisfied(spec: JobSpec): Boolean {
        val constraintsNotSatisfied = ArrayList<Any?>()
        // A controller fails only when the spec has its constraint and the tracker's state, read
        // now, constrains it. Controllers the spec does not use are skipped.
        for (item in controllers) {
            val controller = item as ConstraintCheck
            if (controller.hasConstraint(spec) && controller.isConstrained(controller.tracker.readSystemState())) {
                constraintsNotSatisfied.add(item)
            }
        }

        if (constraintsNotSatisfied.isNotEmpty()) {
            val logger = WorkLogger.get()
            val tag = LogTags.constraints
            // Builds the names of the controllers that failed to match; the result is not used.
            IterableStrings.joinToString(constraintsNotSatisfied, null, null, null, SimpleNameMapper.INSTANCE, 31)
        }

        return constraintsNotSatisfied.isEmpty()
    }

    override fun visit(key: EntryKey, value: Any?, extra: Any?): Any? {
        controllers.add(AbstractMap.SimpleImmutableEntry(key, value))
        return null
    }
}
