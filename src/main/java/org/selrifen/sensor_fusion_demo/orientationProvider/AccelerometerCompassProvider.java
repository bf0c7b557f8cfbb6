package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

// PLACEHOLDER: replaced by issue 5.
public class AccelerometerCompassProvider extends OrientationProvider {
    public AccelerometerCompassProvider(SensorManager sensorManager) {
        super(sensorManager);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }
}
