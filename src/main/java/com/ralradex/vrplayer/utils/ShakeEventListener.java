package com.ralradex.vrplayer.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Listens to the accelerometer and reports a shake: several strong changes of acceleration within
 * a short window. A single jolt changes it strongly only twice (out and back), which is not enough.
 */
public class ShakeEventListener implements SensorEventListener {
    public interface OnShakeListener {
        void onShake();
    }

    // Change of acceleration, summed over the three axes in m/s^2, that counts as a strong move.
    private static final float MIN_FORCE = 10.0f;

    // Strong moves needed for a shake.
    private static final int MIN_MOVES = 4;

    // The moves must all fall within this window, in nanoseconds like the event timestamps.
    private static final long MAX_SHAKE_DURATION = 1000000000L;

    private OnShakeListener mShakeListener;
    private float[] mLastValues;
    private long mFirstMoveTime;
    private int mMoveCount;

    public void setOnShakeListener(OnShakeListener listener) {
        mShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // The first reading only gives the starting point.
        if (mLastValues == null) {
            mLastValues = values.clone();
            return;
        }

        float change = Math.abs(values[0] - mLastValues[0])
                + Math.abs(values[1] - mLastValues[1])
                + Math.abs(values[2] - mLastValues[2]);
        mLastValues = values.clone();
        if (change < MIN_FORCE) {
            return;
        }

        // A strong move after the window has passed starts a new count.
        if (mMoveCount == 0 || event.timestamp - mFirstMoveTime > MAX_SHAKE_DURATION) {
            mFirstMoveTime = event.timestamp;
            mMoveCount = 0;
        }
        mMoveCount++;

        if (mMoveCount >= MIN_MOVES) {
            mMoveCount = 0;
            if (mShakeListener != null) {
                mShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
