package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Provides the device orientation from the rotation vector sensor, which the device itself
 * fuses from its gyroscope, accelerometer and compass.
 */
public class RotationVectorProvider extends OrientationProvider {

    /** The quaternion of the latest event, as getQuaternionFromVector writes it: w, x, y, z */
    private final float[] temporaryQuaternion = new float[4];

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
     * Takes the orientation of each rotation vector event, as matrix and as quaternion.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getQuaternionFromVector(temporaryQuaternion, event.values);
            synchronized (syncToken) {
                SensorManager.getRotationMatrixFromVector(currentOrientationRotationMatrix.matrix, event.values);
                currentOrientationQuaternion.setW(temporaryQuaternion[0]);
                currentOrientationQuaternion.setX(temporaryQuaternion[1]);
                currentOrientationQuaternion.setY(temporaryQuaternion[2]);
                currentOrientationQuaternion.setZ(temporaryQuaternion[3]);
            }
        }
    }
}
