package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Provides the device orientation from the rotation vector sensor, which the device itself
 * fuses from its gyroscope, accelerometer and compass.
 */
public class RotationVectorProvider extends OrientationProvider {

    /**
     * Initialises the listener
     * @param sensorManager the sensor manager used to obtain the rotation vector sensor
     */
    public RotationVectorProvider(SensorManager sensorManager) {
        super(sensorManager);
        // getDefaultSensor returns null on devices without a rotation vector sensor.
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
    }

    /**
     * Takes the orientation of each rotation vector event as a rotation matrix.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            synchronized (syncToken) {
                SensorManager.getRotationMatrixFromVector(currentOrientationRotationMatrix.matrix, event.values);
            }
        }
    }
}
