/*
 * Registers itself for orientation readings between start() and stop(), and turns the marker given
 * through setMarker to match the way the device faces, skipping changes under 3 degrees.
 */
package com.allatia.shanqi.common.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the my-location marker to the way the phone faces, from the orientation sensor, while started.
 */
public class LocationHelper implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final Activity activity;
    private Marker marker;
    private float angle;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // May be null on a device without this sensor type; start then registers nothing.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void start() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this, sensor);
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Adds 90 degrees per screen rotation step to the sensor's azimuth; for example, a reading
        // of 100 with rotation 1 gives 190 and a marker angle of 170.
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        float x = event.values[0] + rotation * 90 % 360;
        // Compared with the last accepted angle, which starts at 0, so an early reading below 3 is
        // ignored.
        if (Math.abs(angle - x) < 3.0f) {
            return;
        }
        angle = x;
        if (marker != null) {
            marker.setRotateAngle(360 - angle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
