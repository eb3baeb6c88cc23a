/*
 * Collects device and locale details into one Moshi-serializable record. create takes no context
 * because every value comes from static sources, namely Build constants, the default Locale and
 * TimeZone, and an emulator detector, all read at the moment of the call.
 */
package io.bravovia.models

import android.os.Build
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import io.bravovia.detectors.EmulatorDetector
import java.util.Locale
import java.util.TimeZone

@JsonClass(generateAdapter = true)
internal data class DeviceInfo(
    @Json(name = "country")
    val country: String,
    @Json(name = "device")
    val device: String,
    @Json(name = "emulator")
    val emulator: Boolean,
    @Json(name = "fingerprint")
    val fingerprint: String,
    @Json(name = "language")
    val language: String,
    @Json(name = "manufacturer")
    val manufacturer: String,
    @Json(name = "model")
    val model: String,
    @Json(name = "os")
    val os: String,
    @Json(name = "osRelease")
    val osRelease: String,
    @Json(name = "osVersion")
    val osVersion: Int,
    @Json(name = "timezone")
    val timezone: String
) {
    companion object {
        /**
         * os is a fixed literal, while osVersion holds the numeric SDK level and osRelease the
         * release string. country and language share the default Locale, so changing it between
         * calls changes both.
         */
        @Suppress("detekt.LongMethod")
        fun create() = DeviceInfo(
            country = Locale.getDefault().country,
            device = Build.DEVICE,
            emulator = EmulatorDetector.isEmulator(),
            fingerprint = Build.FINGERPRINT,
            language = Locale.getDefault().language,
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            os = "android",
            osRelease = Build.VERSION.RELEASE,
            osVersion = Build.VERSION.SDK_INT,
            timezone = TimeZone.getDefault().id
        )
    }
}
