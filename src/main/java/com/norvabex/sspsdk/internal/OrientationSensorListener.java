/*
 * Tracks the range of device orientation seen across accelerometer and magnetometer events. Each
 * event updates the latest sample for its sensor, derives azimuth, pitch and roll through
 * SensorManager, and widens the min and max bounds for each axis. reset() reopens the bounds to
 * start a new observation window. The bounds move only after both sensor types have delivered
 * events.
 */
package com.norvabex.sspsdk.internal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class OrientationSensorListener implements SensorEventListener {
    public final float[] accelerometer = new float[3];
    public final float[] magnetometer = new float[3];
    public final float[] rotationMatrix = new float[9];
    public final float[] orientation = new float[3];

    /**
     * Starting at the extremes makes the first computed angle both the min and the max. Until then
     * each min is greater than its max.
     */
    public float minAzimuth = Float.MAX_VALUE;
    public float maxAzimuth = -Float.MAX_VALUE;
    public float minPitch = Float.MAX_VALUE;
    public float maxPitch = -Float.MAX_VALUE;
    public float minRoll = Float.MAX_VALUE;
    public float maxRoll = -Float.MAX_VALUE;

    /**
     * Discards the observed range only. The latest samples are kept, so the next event can set the
     * bounds at once.
     */
    public void reset() {
        minAzimuth = Float.MAX_VALUE;
        maxAzimuth = -Float.MAX_VALUE;
        minPitch = Float.MAX_VALUE;
        maxPitch = -Float.MAX_VALUE;
        minRoll = Float.MAX_VALUE;
        maxRoll = -Float.MAX_VALUE;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, accelerometer, 0, accelerometer.length);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, magnetometer, 0, magnetometer.length);
                break;
        }

        // Recomputed on every event from the latest accelerometer and magnetometer samples, even
        // when the event came from another sensor type. While the samples give no matrix (one
        // sensor has sent nothing yet), the limits stay as they are.
        if (!SensorManager.getRotationMatrix(rotationMatrix, null, accelerometer, magnetometer)) {
            return;
        }
        SensorManager.getOrientation(rotationMatrix, orientation);

        // getOrientation returns radians: azimuth and roll lie in -π..π, pitch in -π/2..π/2. max
        // minus min gives how far the device turned on each axis, so a roll seen from -0.2 to 0.5
        // spans 0.7.
        minAzimuth = Math.min(orientation[0], minAzimuth);
        maxAzimuth = Math.max(orientation[0], maxAzimuth);
        minPitch = Math.min(orientation[1], minPitch);
        maxPitch = Math.max(orientation[1], maxPitch);
        minRoll = Math.min(orientation[2], minRoll);
        maxRoll = Math.max(orientation[2], maxRoll);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
