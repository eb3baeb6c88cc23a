/*
 * Combines the latest accelerometer and magnetic-field readings into a rotation matrix, derives
 * the azimuth from it and passes that angle to every animator in SensorListeners. Nothing is
 * published until both sensors have reported at least once, and readings that yield no valid
 * matrix are dropped.
 */
package pl.bralavia.funnyweather

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

internal class OrientationSensorListener : SensorEventListener {
    private var magneticFieldData: FloatArray? = null
    private var gravityData: FloatArray? = null

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            gravityData = event.values
        } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
            magneticFieldData = event.values
        }

        val gravity = gravityData ?: return
        val magneticField = magneticFieldData ?: return
        val rotationMatrix = FloatArray(9)

        val success = SensorManager.getRotationMatrix(
            rotationMatrix, null, gravity,
            magneticField
        )
        if (!success) return

        val orientation = FloatArray(3)
        SensorManager.getOrientation(rotationMatrix, orientation)

        // getOrientation puts the azimuth, in radians about the z axis, at index 0.
        val azimuthAngle = orientation[0]
        for ((_, animator) in SensorListeners.listeners) {
            animator.setRotation(azimuthAngle)
        }
    }

}
