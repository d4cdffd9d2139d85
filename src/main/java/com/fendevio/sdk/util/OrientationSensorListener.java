package com.fendevio.sdk.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.fendevio.sdk.WancmsSDKManager;

/**
 * Watches the accelerometer and, when the device turns between portrait and landscape, asks the
 * SDK to place the float ball for the new orientation.
 */
public class OrientationSensorListener implements SensorEventListener {
    /** Below this squared strength of x and y the device lies flat and tells no orientation. */
    private static final float MIN_STRENGTH = 4f * 4f;
    /**
     * Null until the first strong enough reading, which only records the orientation.
     */
    private Boolean landscape;

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // 16 is 4 m/s² squared, over x and y together.
        if (x * x + y * y < MIN_STRENGTH) {
            return;
        }
        // Gravity lying mostly along x means the device stands on its side.
        boolean nowLandscape = Math.abs(x) > Math.abs(y);
        // Calls the SDK only on a real change, not on every reading.
        if (landscape != null && landscape != nowLandscape) {
            WancmsSDKManager manager = WancmsSDKManager.getInstance(null);
            manager.checkHorizontalAndVertical(manager.activity);
        }
        landscape = nowLandscape;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
