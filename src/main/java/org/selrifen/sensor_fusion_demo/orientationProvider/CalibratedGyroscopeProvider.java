package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.selrifen.sensor_fusion_demo.representation.Quaternion;

/**
 * Provides the device orientation by integrating calibrated gyroscope readings.
 */
public class CalibratedGyroscopeProvider extends OrientationProvider {

    /**
     * initialises the listener
     * @param sensorManager the sensor manager used to obtain the gyroscope
     */
    public CalibratedGyroscopeProvider(SensorManager sensorManager) {
        super(sensorManager);
        // getDefaultSensor returns null on devices without a gyroscope.
        sensorList.add(sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
    }

    /** A constant specifying the factor between a Nano-second and a second */
    private static final float NS2S = 1.0f / 1000000000.0f;
    /** The delta rotation quaternion of the current sample */
    private final Quaternion deltaQuaternion = new Quaternion();
    /** The timestamp of the last gyroscope event */
    private long timestamp;

    /** Minimum angular speed above which the rotation axis is normalized */
    private static final double EPSILON = 0.1f;

    /**
     * Magnitude of the latest gyroscope sample in rad/s, kept between events.
     */
    private double gyroscopeRotationVelocity = 0;

    /**
     * Updates the deltaRotation Quaternion according to the angular speed of the phone
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // This timestep's delta rotation to be multiplied by the current rotation
        // after computing it from the gyro sample data.
        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            // first sample ignored
            if (this.timestamp != 0) {
                // get the change of the time stamp
                final float dT = (event.timestamp - this.timestamp) * NS2S;
                // Axis of the rotation sample, not normalized yet.
                float axisX = event.values[0];
                float axisY = event.values[1];
                float axisZ = event.values[2];

                // Calculate the angular speed of the sample
                gyroscopeRotationVelocity =
                        Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);

                // Normalize the rotation vector if it's big enough to get the axis
                if (gyroscopeRotationVelocity > EPSILON) {
                    // Skipping this below EPSILON avoids dividing by a near-zero magnitude; at
                    // exactly zero it would give NaN.
                    axisX /= gyroscopeRotationVelocity;
                    axisY /= gyroscopeRotationVelocity;
                    axisZ /= gyroscopeRotationVelocity;
                }

                // Integrate around this axis with the angular speed by the time step
                // in order to get a delta rotation from this sample over the time step
                // We will convert this axis-angle representation of the delta rotation
                // into a quaternion before turning it into the rotation matrix.
                double thetaOverTwo = gyroscopeRotationVelocity * dT / 2.0f;
                // Worked example: 1 rad/s over 0.02 s gives theta/2 = 0.01, so x, y, z = 0.01
                // times the axis and w = -cos(0.01).
                double sinThetaOverTwo = Math.sin(thetaOverTwo);
                double cosThetaOverTwo = Math.cos(thetaOverTwo);
                this.deltaQuaternion.setX((float) (sinThetaOverTwo * axisX));
                this.deltaQuaternion.setY((float) (sinThetaOverTwo * axisY));
                this.deltaQuaternion.setZ((float) (sinThetaOverTwo * axisZ));
                // W is stored negated, and the copy below flips it back before the matrix is
                // built, so both signs must change together.
                this.deltaQuaternion.setW(-(float) cosThetaOverTwo);

                // Move current gyro orientation
                synchronized (this.syncToken) {
                    // Apply the delta rotation to the current rotation
                    this.deltaQuaternion.multiplyByQuat(this.currentOrientationQuaternion, this.currentOrientationQuaternion);
                }

                // A copy is taken so flipping w does not alter the stored orientation used for the
                // next integration.
                Quaternion currentQuaternion = this.currentOrientationQuaternion.clone();
                currentQuaternion.w(-currentQuaternion.w());

                // The matrix is written under the same lock as the quaternion update.
                synchronized (this.syncToken) {
                    // recreate the new Matrix from the change
                    SensorManager.getRotationMatrixFromVector(this.currentOrientationRotationMatrix.matrix, currentQuaternion.ToArray());
                }
            }
            // Stored for every gyroscope event, including the ignored first one, so the next event
            // has a valid dT (for example, 20,000,000 ns gives 0.02 s).
            this.timestamp = event.timestamp;
        }
    }
}
