package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.selrifen.sensor_fusion_demo.representation.Quaternion;

/**
 * Provides the device orientation by integrating the gyroscope, which is smooth and quick but
 * drifts. The rotation vector's orientation, which does not drift, is taken instead at the start,
 * before any gyroscope data has arrived, and whenever the two differ by more than a threshold.
 */
public class ImprovedOrientationSensor2Provider extends OrientationProvider {

    /**
     * initialises the listener
     * @param sensorManager the sensor manager used to obtain the gyroscope and the rotation vector
     *                      sensor
     */
    public ImprovedOrientationSensor2Provider(SensorManager sensorManager) {
        super(sensorManager);
        // getDefaultSensor returns null on devices without the sensor.
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
    }

    /** A constant specifying the factor between a Nano-second and a second */
    private static final float NS2S = 1.0f / 1000000000.0f;

    /**
     * The angle in degrees between the gyroscope's orientation and the rotation vector's above
     * which the rotation vector's is taken: large enough that the rotation vector's noise and its
     * lag in quick turns cause no jumps, small enough that the drift does not show much.
     */
    private static final double THRESHOLD_DEGREES = 15;

    /** The delta rotation quaternion of the current gyroscope sample */
    private final Quaternion deltaQuaternion = new Quaternion();
    /** The orientation of the latest rotation vector event */
    private final Quaternion rotationVectorQuaternion = new Quaternion();
    /** The quaternion of the latest rotation vector event as getQuaternionFromVector writes it: w, x, y, z */
    private final float[] temporaryQuaternion = new float[4];
    /** The timestamp of the last gyroscope event */
    private long timestamp;

    /**
     * Moves the orientation by each gyroscope sample, and takes the rotation vector's orientation
     * when there is no gyroscope data yet or the two are too far apart.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getQuaternionFromVector(temporaryQuaternion, event.values);
            rotationVectorQuaternion.setW(temporaryQuaternion[0]);
            rotationVectorQuaternion.setX(temporaryQuaternion[1]);
            rotationVectorQuaternion.setY(temporaryQuaternion[2]);
            rotationVectorQuaternion.setZ(temporaryQuaternion[3]);

            synchronized (syncToken) {
                // The angle between the two rotations; q and -q are the same rotation.
                double angle = 2 * Math.acos(Math.min(1,
                        Math.abs(currentOrientationQuaternion.dotProduct(rotationVectorQuaternion))));
                // The timestamp is still 0 before the first gyroscope event.
                if (timestamp == 0 || angle > Math.toRadians(THRESHOLD_DEGREES)) {
                    currentOrientationQuaternion.set(rotationVectorQuaternion);
                    SensorManager.getRotationMatrixFromVector(currentOrientationRotationMatrix.matrix,
                            currentOrientationQuaternion.ToArray());
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // first sample only starts the clock
            if (this.timestamp != 0) {
                final float dT = (event.timestamp - this.timestamp) * NS2S;
                float axisX = event.values[0];
                float axisY = event.values[1];
                float axisZ = event.values[2];

                // The angular speed, and the angle turned about the axis over the time step
                double gyroscopeRotationVelocity =
                        Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
                double thetaOverTwo = gyroscopeRotationVelocity * dT / 2.0;
                // sin(theta / 2) times the unit axis. A device at rest has no axis, and no
                // rotation.
                double scale = gyroscopeRotationVelocity > 0
                        ? Math.sin(thetaOverTwo) / gyroscopeRotationVelocity : 0;
                this.deltaQuaternion.setX((float) (scale * axisX));
                this.deltaQuaternion.setY((float) (scale * axisY));
                this.deltaQuaternion.setZ((float) (scale * axisZ));
                this.deltaQuaternion.setW((float) Math.cos(thetaOverTwo));

                synchronized (this.syncToken) {
                    // The gyroscope measures about the device's own axes, so the delta rotation
                    // is applied within the current one: current * delta.
                    this.currentOrientationQuaternion.multiplyByQuat(this.deltaQuaternion,
                            this.currentOrientationQuaternion);
                    SensorManager.getRotationMatrixFromVector(this.currentOrientationRotationMatrix.matrix,
                            this.currentOrientationQuaternion.ToArray());
                }
            }
            this.timestamp = event.timestamp;
        }
    }
}
