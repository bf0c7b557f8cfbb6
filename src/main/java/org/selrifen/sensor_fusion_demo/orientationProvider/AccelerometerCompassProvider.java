package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Provides the device orientation from the accelerometer, which gives down while the device keeps
 * still, and the magnetic field sensor, which gives magnetic north.
 */
public class AccelerometerCompassProvider extends GravityCompassProvider {

    /**
     * Initialises the listener
     * @param sensorManager the sensor manager used to obtain the two sensors
     */
    public AccelerometerCompassProvider(SensorManager sensorManager) {
        super(sensorManager, Sensor.TYPE_ACCELEROMETER);
    }
}
