/*
 * Static registry of compass needle animators keyed by tag, sharing one orientation sensor
 * listener and the SensorManager it is registered with.
 */
package pl.bralavia.funnyweather;

import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

public abstract class SensorListeners {

    public static SensorManager sensorManager;

    public static final OrientationSensorListener listener = new OrientationSensorListener();
    public static final HashMap<Object, CompassNeedleAnimator> listeners = new HashMap<>(2);

    // A null tag removes every registered animator.
    public static final void unregister(Object tag) {
        if (tag != null) {
            CompassNeedleAnimator obj = listeners.remove(tag);
            if (obj != null) {
                obj.resetRotation();
            }
        } else {
            for ( Map.Entry<Object, CompassNeedleAnimator> entry : listeners.entrySet() ) {
                entry.getValue().resetRotation();
            }
            listeners.clear();
        }
        // This also runs when the tag was not found. Once the map is empty, the shared listener is
        // unregistered and sensorManager is set to null, so the next registration must supply a
        // manager again.
        if (listeners.isEmpty()) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(listener);
            }
            sensorManager = null;
        }
    }

}
