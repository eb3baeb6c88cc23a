package pl.bralavia.funnyweather

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.ImageView
import app.prefs.BooleanPreference

/**
 * The wind cards' compass needles: each card (by its token) gets a [CompassNeedleAnimator] in [SensorListeners];
 * while any is registered, one orientation listener turns them with the device heading.
 */
object WindCompassManager {

    /**
     * Points the needle in [iconView] (a CompassDrawable) at [bearing] degrees. While [expanded] and the moving
     * compass is enabled, the needle also follows the device heading; otherwise it stays still.
     */
    fun requestUpdates(iconView: ImageView, bearing: Float, context: Context, expanded: Boolean, token: Any) {
        val animator = CompassNeedleAnimator(iconView, bearing)
        if (!expanded || !BooleanPreference.DYNAMIC_WIND_COMPASS.get(context)) {
            unregister(token)
            animator.resetRotation()
            return
        }
        SensorListeners.listeners[token] = animator
        if (SensorListeners.sensorManager != null) return
        val manager = context.getSystemService(SensorManager::class.java)
        val accelerometer = manager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val magnetometer = manager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        // Without both sensors there is no heading: the needle only shows the bearing.
        if (manager == null || accelerometer == null || magnetometer == null) {
            unregister(token)
            animator.resetRotation()
            return
        }
        manager.registerListener(SensorListeners.listener, accelerometer, SensorManager.SENSOR_DELAY_UI)
        manager.registerListener(SensorListeners.listener, magnetometer, SensorManager.SENSOR_DELAY_UI)
        SensorListeners.sensorManager = manager
    }

    /** Stops turning the needle of [token] (every needle for null); the listener goes once none is left. */
    fun unregister(token: Any?) = SensorListeners.unregister(token)
}
