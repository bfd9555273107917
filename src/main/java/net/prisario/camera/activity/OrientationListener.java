/*
 * Runs each accelerometer reading through one angle formula and posts the result to the given
 * handler, one message per sensor event, on that handler's thread.
 */
package net.prisario.camera.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the device's orientation in degrees (0..359, clockwise from
 * upright, as android.view.OrientationEventListener measures it; -1 while lying flat) and sends it
 * to the handler as message 888 with the degrees in arg1.
 */
public class OrientationListener implements SensorEventListener {
    private final Handler handler;

    public OrientationListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        int orientation = -1;
        // Lying flat (gravity mostly along z) gives no orientation.
        if ((x * x + y * y) * 4 >= z * z) {
            // Upright, the negated readings give x near 0 and y near -9.8, so atan2 is 90 and (450
            // - 90) % 360 is 0; starting from 450 keeps the value positive before the remainder.
            orientation = (450 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)))) % 360;
        }
        handler.obtainMessage(888, orientation, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
