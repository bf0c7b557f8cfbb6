package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.selrifen.sensor_fusion_demo.representation.MatrixF4x4;
import org.selrifen.sensor_fusion_demo.representation.Quaternion;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the providers of the device orientation. A provider listens to the sensors in
 * sensorList and keeps the orientation they give in currentOrientationQuaternion and
 * currentOrientationRotationMatrix. Sensor events arrive on the main thread, while the renderer
 * reads the matrix on the GL thread, so both are written and read under syncToken.
 */
public abstract class OrientationProvider implements SensorEventListener {

    /** Lock for the current orientation, shared by the sensor thread and the reader */
    protected final Object syncToken = new Object();

    /** The sensors to listen to. An entry is null when the device lacks that sensor. */
    protected List<Sensor> sensorList = new ArrayList<Sensor>();

    /** The current orientation as a rotation matrix, the identity until a sensor sets it */
    protected final MatrixF4x4 currentOrientationRotationMatrix = new MatrixF4x4();

    /** The current orientation as a quaternion, the identity until a sensor sets it */
    protected final Quaternion currentOrientationQuaternion = new Quaternion();

    /** The sensor manager the sensors are registered with */
    protected SensorManager sensorManager;

    /** Mirror mode: the copies that getRotationMatrix hands out are mirrored left-right. */
    private volatile boolean flipX;

    /**
     * Initialises the provider
     * @param sensorManager the sensor manager the sensors are obtained from and registered with
     */
    public OrientationProvider(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    /**
     * Starts listening to each sensor of sensorList that the device has.
     */
    public void start() {
        for (Sensor sensor : sensorList) {
            if (sensor != null) {
                // 50 Hz, fast enough for head tracking.
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /**
     * Stops listening to the sensors.
     */
    public void stop() {
        for (Sensor sensor : sensorList) {
            if (sensor != null) {
                sensorManager.unregisterListener(this, sensor);
            }
        }
    }

    /**
     * Sets mirror mode, in which turning the head right turns the view left.
     */
    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    /**
     * Copies the current orientation into the given matrix, mirrored left-right in mirror mode.
     */
    public void getRotationMatrix(MatrixF4x4 matrix) {
        synchronized (syncToken) {
            System.arraycopy(currentOrientationRotationMatrix.matrix, 0, matrix.matrix, 0, 16);
        }
        if (flipX) {
            // The phone lies in landscape in the headset, so the view's left and right lie along
            // the device's y axis. Mirroring y in both frames, M' = S * M * S with
            // S = diag(1, -1, 1), negates the entries that pair y with x or z. It reverses the
            // turns about the device's x axis, which is upright when the head turns left or right,
            // and about its z axis, the line of sight, and keeps nodding, about y, as it is.
            matrix.matrix[1] = -matrix.matrix[1];
            matrix.matrix[4] = -matrix.matrix[4];
            matrix.matrix[6] = -matrix.matrix[6];
            matrix.matrix[9] = -matrix.matrix[9];
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracy changes are not used.
    }
}
