package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.SensorManager;

import org.selrifen.sensor_fusion_demo.representation.Quaternion;

/**
 * Provides the device orientation by integrating the gyroscope, which is smooth and quick but
 * drifts. The rotation vector's orientation, which does not drift, is taken instead at the start,
 * before any gyroscope data has arrived, and whenever the two differ by more than a threshold.
 */
public class ImprovedOrientationSensor2Provider extends ImprovedOrientationSensor1Provider {

    /**
     * initialises the listener
     * @param sensorManager the sensor manager used to obtain the gyroscope and the rotation vector
     *                      sensor
     */
    public ImprovedOrientationSensor2Provider(SensorManager sensorManager) {
        super(sensorManager);
    }

    /**
     * The angle in degrees between the gyroscope's orientation and the rotation vector's above
     * which the rotation vector's is taken: large enough that the rotation vector's noise and its
     * lag in quick turns cause no jumps, small enough that the drift does not show much.
     */
    private static final double THRESHOLD_DEGREES = 15;

    /**
     * Takes the rotation vector's orientation when there is no gyroscope data yet or the two are
     * too far apart. Called under syncToken.
     */
    @Override
    protected void correct(Quaternion rotationVector) {
        // The angle between the two rotations; q and -q are the same rotation.
        double angle = 2 * Math.acos(Math.min(1,
                Math.abs(currentOrientationQuaternion.dotProduct(rotationVector))));
        // The timestamp is still 0 before the first gyroscope event.
        if (timestamp == 0 || angle > Math.toRadians(THRESHOLD_DEGREES)) {
            currentOrientationQuaternion.set(rotationVector);
        }
    }
}
