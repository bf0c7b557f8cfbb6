package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Provides the device orientation from the gravity sensor, which gives down, and the magnetic
 * field sensor, which gives magnetic north.
 */
public class GravityCompassProvider extends OrientationProvider {

    /** The type of the sensor that gives down */
    private final int downSensorType;
    /** The latest reading of that sensor */
    private final float[] gravityValues = new float[3];
    /** The latest magnetic field reading */
    private final float[] magneticFieldValues = new float[3];
    /** Whether gravity has been read yet */
    private boolean gravityRead;
    /** Whether the magnetic field has been read yet */
    private boolean magneticFieldRead;

    /**
     * Initialises the listener
     * @param sensorManager the sensor manager used to obtain the two sensors
     */
    public GravityCompassProvider(SensorManager sensorManager) {
        this(sensorManager, Sensor.TYPE_GRAVITY);
    }

    /**
     * Initialises a listener that takes down from another sensor
     * @param sensorManager the sensor manager used to obtain the two sensors
     * @param downSensorType the type of the sensor that gives down
     */
    protected GravityCompassProvider(SensorManager sensorManager, int downSensorType) {
        super(sensorManager);
        this.downSensorType = downSensorType;
        // getDefaultSensor returns null on devices without the sensor.
        sensorList.add(sensorManager.getDefaultSensor(downSensorType));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /**
     * Keeps the latest reading of each sensor and, once both have been read, computes the
     * orientation from them.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == downSensorType) {
            System.arraycopy(event.values, 0, gravityValues, 0, 3);
            gravityRead = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, magneticFieldValues, 0, 3);
            magneticFieldRead = true;
        } else {
            return;
        }

        if (gravityRead && magneticFieldRead) {
            synchronized (syncToken) {
                // Leaves the matrix as it is and returns false in free fall or when the magnetic
                // field is parallel to gravity.
                SensorManager.getRotationMatrix(currentOrientationRotationMatrix.matrix, null,
                        gravityValues, magneticFieldValues);
            }
        }
    }
}
