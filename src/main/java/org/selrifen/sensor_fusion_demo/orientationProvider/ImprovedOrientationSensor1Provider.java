package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.selrifen.sensor_fusion_demo.representation.Quaternion;

/**
 * Provides the device orientation by integrating the gyroscope, which is smooth and quick but
 * drifts, and blending it on each rotation vector event a small step towards the rotation
 * vector's orientation, which does not drift. The drift is removed gradually, without jumps.
 */
public class ImprovedOrientationSensor1Provider extends OrientationProvider {

    /**
     * initialises the listener
     * @param sensorManager the sensor manager used to obtain the gyroscope and the rotation vector
     *                      sensor
     */
    public ImprovedOrientationSensor1Provider(SensorManager sensorManager) {
        super(sensorManager);
        // getDefaultSensor returns null on devices without the sensor.
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
    }

    /** A constant specifying the factor between a Nano-second and a second */
    private static final float NS2S = 1.0f / 1000000000.0f;

    /**
     * The fraction of the way to the rotation vector's orientation taken on each of its events.
     * At 50 events a second, 0.02 takes away two thirds of a difference in a second, while the
     * gyroscope's quick changes pass almost unchanged.
     */
    private static final float ROTATION_VECTOR_STEP = 0.02f;

    /** The delta rotation quaternion of the current gyroscope sample */
    private final Quaternion deltaQuaternion = new Quaternion();
    /** The orientation of the latest rotation vector event */
    private final Quaternion rotationVectorQuaternion = new Quaternion();
    /** The quaternion of the latest rotation vector event as getQuaternionFromVector writes it: w, x, y, z */
    private final float[] temporaryQuaternion = new float[4];
    /** The timestamp of the last gyroscope event, 0 before the first one */
    protected long timestamp;

    /**
     * Moves the orientation by each gyroscope sample, and towards each rotation vector reading.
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
                correct(rotationVectorQuaternion);
                SensorManager.getRotationMatrixFromVector(currentOrientationRotationMatrix.matrix,
                        currentOrientationQuaternion.ToArray());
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

    /**
     * Moves the current orientation a small fixed step towards the rotation vector's. Called under
     * syncToken.
     */
    protected void correct(Quaternion rotationVector) {
        currentOrientationQuaternion.slerp(rotationVector, currentOrientationQuaternion,
                ROTATION_VECTOR_STEP);
    }
}
