/*
 * Combines accelerometer and magnetometer readings into azimuth, pitch and roll in degrees,
 * corrected for display rotation and for pitch and roll offsets saved in preferences. Each sensor
 * event updates its stored reading, rebuilds the rotation matrix and reports to one
 * OrientationListener together with the field strength. start registers the sensors and, if
 * settings allow, a LocationTracker whose fixes go to the same listener; stop undoes both.
 */
package org.calbetec.compasspro;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.Surface;

import java.util.List;

public class OrientationTracker implements SensorEventListener {
    public interface OrientationListener {
        void onOrientationChanged(double magnitude, float azimuth, float pitch, float roll);
        void onLocationReceived(Location location);
    }

    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;
    private Sensor magnetometer = null;

    /**
     * Reused buffers holding the latest reading from each sensor; each event overwrites only its
     * own sensor's buffer.
     */
    private final float[] accelValues = new float[3];
    private final float[] magneticValues = new float[3];
    private final float[] orientation = new float[3];
    /**
     * Both matrices are 4x4 (16 floats), a size the SensorManager calls accept.
     */
    private final float[] rotationMatrix = new float[16];
    private final  float[] remappedMatrix = new float[16];
    private float lastValue = 0;

    private OrientationListener listener;
    /**
     * Last computed field strength; it is also sent with accelerometer events, so it can lag by
     * one magnetic event.
     */
    private double fieldMagnitude;

    /**
     * Read once at construction, so later screen rotations are not reflected.
     */
    private int displayRotation;

    private AppPreferences settings;
    private LocationTracker locationTracker = null;

    private float baseRoll = 0;
    private float basePitch = 0;

    private Context context = null;

    /**
     * The magnetometer is only looked up when an accelerometer exists, so a missing sensor leaves
     * one of them null and start then registers neither.
     */
    OrientationTracker(Context context) {
        this.context = context;
        displayRotation = ((Activity)context).getWindowManager().getDefaultDisplay().getRotation();

        settings = AppPreferences.getInstance(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        List<Sensor> accelerometers = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (accelerometers != null && accelerometers.size() > 0) {
            accelerometer = accelerometers.get(0);
            List<Sensor> magneticSensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (magneticSensors != null && magneticSensors.size() > 0) {
                magnetometer = magneticSensors.get(0);
            }
        }
    }

    /**
     * Skips location entirely when the location setting is off. The tracker is built once and
     * reused, and its fixes are forwarded to whatever listener is set when they arrive.
     */
    private void startLocationUpdates() {
        if (settings == null) return;
        if(!settings.isLocationPermission()) return;

        if (locationTracker == null) {
            locationTracker = new LocationTracker(context);
            locationTracker.setListener(new LocationTracker.LocationListener2() {
                @Override
                public void onLocationReceived(Location location) {
                    if (listener != null) {
                        listener.onLocationReceived(location);
                    }
                }
            });
        }
        locationTracker.startUpdates();
    }

    void start() {
        // Offsets are reloaded on each start, so values saved while stopped take effect on the
        // next start.
        basePitch = settings.getPitch();
        baseRoll = settings.getRoll();

        // With a sensor missing, this returns before location updates too, so no location is
        // reported either.
        if (accelerometer == null || magnetometer == null) {
            return;
        }

        try {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        startLocationUpdates();
    }

    void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    /**
     * Each sensor is unregistered in its own try, so a failure on one does not stop the other from
     * being unregistered.
     */
    void stop() {
        try {
            sensorManager.unregisterListener(this, accelerometer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sensorManager.unregisterListener(this, magnetometer);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (locationTracker != null) {
            locationTracker.stopUpdates();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(sensorEvent.values, 0, accelValues, 0, accelValues.length);
        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // The length of the magnetic field vector. For example, values (30, 0, 40) give 50.
            fieldMagnitude = Math.sqrt(
                    sensorEvent.values[0] * sensorEvent.values[0] +
                            sensorEvent.values[1] * sensorEvent.values[1] +
                            sensorEvent.values[2] * sensorEvent.values[2]
            );
            System.arraycopy(sensorEvent.values, 0, magneticValues, 0, magneticValues.length);
        } else {
            return;
        }

        // Until both sensors have reported, one buffer is still all zeros, so early results are
        // not meaningful.
        SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magneticValues);

        // Remaps the axes by display rotation so the azimuth follows the screen's current up
        // direction; for example, with ROTATION_90 the device Y axis takes the X role.
        switch (displayRotation) {
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X,
                        remappedMatrix);
                break;

            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y,
                        remappedMatrix);
                break;

            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,
                        remappedMatrix);
                break;

            case Surface.ROTATION_0:
            default:
                SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Y,
                        remappedMatrix);
                break;
        }

        // getOrientation yields radians in the order azimuth, pitch, roll; for example, an azimuth
        // of π/2 becomes 90 degrees.
        SensorManager.getOrientation(remappedMatrix, orientation);
        float direction = (float) Math.toDegrees(orientation[0]);
        float tilt = (float) Math.toDegrees(orientation[1]);
        float rolled = (float) Math.toDegrees(orientation[2]);

        // The stored offsets make a saved reference attitude read as zero. For example, a tilt of
        // 12 with basePitch 2 is reported as 10.
        tilt -= basePitch;
        rolled -= baseRoll;

        if (listener != null) {
            // The azimuth gets no offset and may be negative, falling in -180 to 180.
            listener.onOrientationChanged(fieldMagnitude, direction, tilt, rolled);
        }
    }

}
