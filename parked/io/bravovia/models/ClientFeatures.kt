/*
 * Snapshot of optional client capabilities that Moshi writes under the listed JSON keys; create
 * fills it from detectors at call time, so each call reflects the current state.
 */
package io.bravovia.models

import android.content.Context
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.detectors.androidx.AndroidXDetector
import io.bravovia.managers.FeatureManager

@JsonClass(generateAdapter = true)
internal data class ClientFeatures(
    @Json(name = "androidx")
    val androidx: Boolean,
    @Json(name = "backgroundLocation")
    val backgroundLocation: Boolean,
    @Json(name = "coarseLocation")
    val coarseLocation: Boolean,
    @Json(name = "gpsLocation")
    val gpsLocation: Boolean
) {
    companion object {
        fun create(context: Context) = context.run {
            // One FeatureManager serves all three location checks, while the AndroidX flag comes
            // from a static detector that needs no context.
            val featureManager = FeatureManager(context)
            ClientFeatures(
                androidx = AndroidXDetector.isAndroidX(),
                backgroundLocation = featureManager.hasBackgroundLocation(),
                coarseLocation = featureManager.hasCoarseLocation(),
                gpsLocation = featureManager.hasGpsLocation()
            )
        }
    }
}
