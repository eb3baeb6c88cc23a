package pl.bralavia.funnyweather.support

import android.app.Activity
import java.util.concurrent.atomic.AtomicInteger
import pl.bralavia.funnyweather.LogStatKey
import pl.bralavia.funnyweather.TypeAdapters

/**
 * Drops a stopped [activity] from the application's started activities and updates the
 * activity-instances log stat.
 */
class ActivityStoppedRunnable(
    private val application: LApplication,
    private val activity: Activity
) : Runnable {

    override fun run() {
        // The stat is set from the list size after removal, so it counts the activities that
        // remain started.
        application.startedActivities.remove(activity)
        (TypeAdapters.typeAdapter
            .get(LogStatKey.ACTIVITY_INSTANCES) as AtomicInteger)
            .set(application.startedActivities.size)
    }
}
