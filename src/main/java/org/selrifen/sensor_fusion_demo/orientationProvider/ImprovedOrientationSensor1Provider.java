package org.selrifen.sensor_fusion_demo.orientationProvider;

import android.hardware.SensorEvent;
import android.hardware.SensorManager;

// PLACEHOLDER: replaced by issue 5.
public class ImprovedOrientationSensor1Provider extends OrientationProvider {
    public ImprovedOrientationSensor1Provider(SensorManager sensorManager) {
        super(sensorManager);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }
}
