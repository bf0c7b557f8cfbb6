package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.selrifen.sensor_fusion_demo.representation.MatrixF4x4;
import org.selrifen.sensor_fusion_demo.representation.Quaternion;

import java.util.ArrayList;
import java.util.List;

// PLACEHOLDER: replaced by issue 5.
public abstract class OrientationProvider implements SensorEventListener {
    protected final Object syncToken = new Object();
    protected List<Sensor> sensorList = new ArrayList<Sensor>();
    protected final MatrixF4x4 currentOrientationRotationMatrix = new MatrixF4x4();
    protected final Quaternion currentOrientationQuaternion = new Quaternion();
    protected SensorManager sensorManager;

    public OrientationProvider(SensorManager sensorManager) { this.sensorManager = sensorManager; }
    public void start() {}
    public void stop() {}
    public void setFlipX(boolean flipX) {}
    public void getRotationMatrix(MatrixF4x4 matrix) {}
    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
