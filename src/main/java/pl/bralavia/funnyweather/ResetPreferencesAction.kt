/*
 * Clears stale location, sync, consent and purchase keys from the app preferences and from the
 * "lastsync" file. It also moves the three stored locations through
 * LocationHelper.migrateLocation, using the same editor as the removals.
 */
package pl.bralavia.funnyweather

import android.content.Context
import androidx.core.content.edit
import pl.bralavia.funnyweather.support.LApplication
import kotlinx.coroutines.CoroutineScope

class ResetPreferencesAction(private val application: LApplication) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val app = application
        val prefs = app.prefs

        prefs.edit {
        // This inner edit is applied when its block ends, before the outer editor of prefs is
        // applied at the end of the outer block.
        app.getSharedPreferences("lastsync",Context.MODE_PRIVATE).edit {
            remove("loc_changed")
            remove("lastsync_accurate")
            // Removes lastsync_accurate1 through lastsync_accurate7.
            for (day in 1..7)
                remove("lastsync_accurate$day")
        }

        remove("current_llocation")
        remove("current_loc_lat")
        remove("current_loc_lon")
        remove("city_name_auto")

        LocationHelper.run {
            // this@edit is the outer editor of prefs, so any changes a migration makes through it
            // are applied together with the removals around it.
            migrateLocation("custom_llocation", "city_name_cust", "custom_loc_lat", "custom_loc_lon", this@edit, prefs)
            migrateLocation("city1_llocation", "city1_name", "city1_lat", "city1_lon", this@edit, prefs)
            migrateLocation("city2_llocation", "city2_name", "city2_lat", "city2_lon", this@edit, prefs)
        }

        remove("qdrnt_crash")
        remove("quadrant_consented")
        remove("bravovia_consented")
        remove("ga20_done")
        remove("ga30_done")

        remove("subs_lfw_premium_half_year")
        remove("subs_lfw_premium_annual")
        remove("iap_lfw_premium_perpetual")

        remove("subs_lfw_premium_half_year_2")
        remove("subs_lfw_premium_annual_2")
    }
    }
}
