/*
 * Drives the compass screen under Robolectric with simulated accelerometer, magnetometer and
 * location updates, then checks what the views draw and show. addSensors registers both sensors
 * and fetches the shared settings before each test. Every test then builds its own activity
 * through start(), so it can change settings or sensors before the screen exists. Helpers send a
 * fixed flat pose, wait out the views' animation, and tap or hold buttons with raw touch events.
 * Other tests cover the permission and GPS prompts, the rate dialog on back, keep-screen-on, the
 * settings menu and the dial's angle arithmetic.
 */
package org.calbetec.compasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class ActivityCompassTest extends CompassTestBase {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test instance for each method, so every test gets fresh sensor objects.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    /**
     * This shadow of the application's location manager is used to feed fixes, toggle providers
     * and inspect update listeners.
     */
    private final ShadowLocationManager locations =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private ShadowSensorManager sensors;
    private AppPreferences settings;
    private ActivityController<ActivityCompass> controller;
    private ActivityCompass activity;
    private CompassView dial;

    @Before
    public void addSensors() {
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        // Tests change these settings before start(), so that onCreate and onResume read the new
        // values.
        settings = AppPreferences.getInstance(app);
    }

    private void start() {
        // setup() takes the activity through create, start, resume and visible, so the tracker has
        // been started when this returns.
        controller = Robolectric.buildActivity(ActivityCompass.class).setup();
        activity = controller.get();
        dial = activity.findViewById(R.id.compass);
    }

    private void idle() {
        // Runs the main-looper tasks that fall due within 20 ms of Robolectric's paused clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * The views animate by the wall clock and jump to their target once a frame comes 550 ms or
     * more after the last one.
     */
    private void settle() throws InterruptedException {
        // A real sleep is needed because the views time their animation by the wall clock, not by
        // the paused looper clock. 600 ms clears the 550 ms jump threshold.
        Thread.sleep(600);
        idle();
    }

    /** Gravity and the magnetic field in the phone's axes (x right, y to the top, z up). */
    private void sendPose(final float[] gravity, final float[] field) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(gravity).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(field).build());
    }

    /** Lying flat, its top 90 degrees east of magnetic north, in a field of 50 microtesla. */
    private void sendFlatFacingEast() {
        // The field (-30, 0, -40) has magnitude sqrt(900 + 1600) = 50. With gravity on z, its
        // horizontal part points along -x, so north lies to the phone's left and the top faces
        // east.
        sendPose(new float[]{0, 0, 9.81f}, new float[]{-30, 0, -40});
    }

    /** The heading once the dial has settled, as the dial and the heading text show it. */
    private int shownHeading() throws InterruptedException {
        sendFlatFacingEast();
        settle();
        // The first pose sets the target. The second arrives more than 550 ms later, so the dial
        // jumps to the target before its text is read.
        sendFlatFacingEast();
        final String text = ((TextView) activity.findViewById(R.id.text_azimuth)).getText().toString();
        assertEquals(dial.getTextAzimuth(), text);
        // Every non-digit character is stripped before parsing, so any sign or letters in the
        // heading text drop out.
        return Integer.parseInt(text.replaceAll("[^0-9]", ""));
    }

    private void touch(final int viewId, final int action) {
        // Down time, event time and both coordinates are 0, so only the action differs between
        // calls.
        activity.findViewById(viewId).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void tap(final int viewId) {
        touch(viewId, MotionEvent.ACTION_DOWN);
        touch(viewId, MotionEvent.ACTION_UP);
    }

    /**
     * The canvas shadow records each draw call, so tests read back circles and text instead of
     * pixels.
     */
    private ShadowLegacyCanvas drawn(final View view) {
        final Canvas canvas = new Canvas();
        view.draw(canvas);
        return Shadow.extract(canvas);
    }

    private ShadowCanvas.CirclePaintHistoryEvent drawnBubble(final View level) {
        // The level's first drawn circle is taken as the bubble.
        return drawn(level).getDrawnCircle(0);
    }

    private void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void sensorPoseTurnsDialAndLightsBars() throws Exception {
        start();
        // Allows one degree either side of 90 for rounding.
        assertEquals(90, shownHeading(), 1);
        // 50 of 80 microtesla light three of five bars.
        assertEquals(3, ((SignalPower) activity.findViewById(R.id.signal)).activeBars);
    }

    @Test
    public void levelFollowsTilt() throws Exception {
        start();
        final View level = activity.findViewById(R.id.level);
        sendFlatFacingEast();
        settle();
        // Lying flat puts the bubble at the view's vertical centre.
        assertEquals(level.getHeight() / 2f, drawnBubble(level).centerY, 0.01f);

        // Top raised by 30 degrees: the bubble moves by sin(30) of its radius along the long axis.
        sendPose(new float[]{0, 4.905f, 8.496f}, new float[]{-30, 0, -40});
        settle();
        final ShadowCanvas.CirclePaintHistoryEvent bubble = drawnBubble(level);
        assertEquals(bubble.radius / 2, Math.abs(bubble.centerY - level.getHeight() / 2f), 0.5f);
        // Pitch alone leaves the bubble horizontally centred.
        assertEquals(level.getWidth() / 2f, bubble.centerX, 0.5f);
    }

    @Test
    public void locationFixGivesDeclinationAndSpeed() throws Exception {
        grantLocation();
        start();
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(60);
        fix.setLongitude(30);
        fix.setTime(1750000000000L);
        fix.setSpeed(10);
        // A fresh Location has altitude 0, so this query uses the same inputs as the activity and
        // yields the declination it applies.
        final float declination = new GeomagneticField(60, 30, 0, fix.getTime()).getDeclination();
        locations.simulateLocation(fix);
        idle();
        final TextView speed = activity.findViewById(R.id.text_speed);
        // 10 m/s times 3.6 is 36, shown in the default km/h unit.
        assertEquals("36 km/h", speed.getText().toString());
        // With the default pole setting, the declination is added to the magnetic 90 degrees.
        assertEquals(Math.round(90 + declination), shownHeading(), 1);

        // A new start hands on the last known fix at once.
        settings.setSpeed(Speed.MPH);
        controller.pause().resume();
        // 10 m/s times 2.236936 is about 22.4, which prints as 22.
        assertEquals("22 mph", speed.getText().toString());

        settings.setPole(AzimuthMode.GEOMAGNETIC);
        controller.pause().resume();
        // In geomagnetic mode the shown heading drops the declination and is 90 again.
        assertEquals(90, shownHeading(), 1);
    }

    @Test
    public void locationSwitchOffStartsNoUpdates() {
        grantLocation();
        // The app's own location switch is honoured even though permission was granted.
        settings.setLocationPermission(false);
        start();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutPermissionTrackerAsksForIt() {
        start();
        // Only the prefix is checked, so either the fine or the coarse permission may come first.
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]
                .startsWith("android.permission.ACCESS_"));
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withGpsOffTrackerOffersLocationSettings() {
        grantLocation();
        // GPS is disabled before start so that the tracker's prompt appears during setup.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location not available, Open GPS?", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click reaches its listener through the main looper, so the looper is idled
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutMagnetometerNothingIsTracked() {
        sensors.removeSensor(magnetometer);
        start();
        // Without a magnetometer no listener is registered at all, not even for the accelerometer.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void arrowsAndButtonMoveMarkerKeptAfterRestart() {
        start();
        // One step left from 0 wraps to 359, and one step right returns it to 0.
        tap(R.id.arrow_left);
        assertEquals(359, dial.getTargetIncline());
        tap(R.id.arrow_right);
        assertEquals(0, dial.getTargetIncline());
        tap(R.id.arrow_right);
        // The right arrow gives 1, then the button moves on to the next cardinal, 90.
        tap(R.id.button_azimuth);
        assertEquals(90, dial.getTargetIncline());
        // The button draws the marker's cardinal letter as its first text.
        assertEquals("E", drawn(activity.findViewById(R.id.button_azimuth)).getDrawnTextEvent(0).text);

        // After a full teardown and a new activity, the marker value is still 90.
        controller.pause().stop().destroy();
        start();
        assertEquals(90, dial.getTargetIncline());
    }

    @Test
    public void longPressOnButtonIsNoClick() throws Exception {
        start();
        touch(R.id.button_azimuth, MotionEvent.ACTION_DOWN);
        // A 550 ms hold makes the release a long press rather than a click, so the marker stays at
        // 0.
        Thread.sleep(550);
        touch(R.id.button_azimuth, MotionEvent.ACTION_UP);
        assertEquals(0, dial.getTargetIncline());
    }

    @Test
    public void heldArrowRepeats() throws Exception {
        start();
        touch(R.id.arrow_right, MotionEvent.ACTION_DOWN);
        for (int i = 0; i < 2; i++) {
            // Two 460 ms waits, each followed by running due looper tasks, let the repeat fire
            // twice within the first second.
            Thread.sleep(460);
            idle();
        }
        touch(R.id.arrow_right, MotionEvent.ACTION_UP);
        // Two repeats in the first second, and no extra click on release.
        assertEquals(2, dial.getTargetIncline());

        // A cancelled hold, as when a parent takes the gesture, stops repeating and gives no click.
        touch(R.id.arrow_right, MotionEvent.ACTION_DOWN);
        touch(R.id.arrow_right, MotionEvent.ACTION_CANCEL);
        Thread.sleep(460);
        idle();
        // The value is still 2 after waiting past one repeat interval.
        assertEquals(2, dial.getTargetIncline());
    }

    @Test
    public void backShowsRateDialogOnceThenCloses() {
        start();
        activity.onBackPressed();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // The first back press shows the rate dialog and keeps the screen open.
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.dismiss();

        activity.onBackPressed();
        // After one showing, back finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateDialogWaitsForItsCount() {
        // With a count of 3, back only lowers the count by one and closes without a dialog.
        settings.setRateCount(3);
        start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(2, settings.getRateCount());
    }

    @Test
    public void decliningRateDialogCloses() {
        start();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.hate).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keepScreenOnFollowsSetting() {
        settings.setKeepScreenOn(true);
        start();
        final int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        settings.setKeepScreenOn(false);
        controller.pause().resume();
        // The flag is re-read on resume and cleared.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void menuOpensSettings() {
        start();
        shadowOf(activity).clickMenuItem(R.id.settings);
        assertEquals(ActivitySettings.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void needleTakesShorterWayAcrossNorth() {
        start();
        // angleDifference gives the signed shortest turn: from 350 to 10 is +20 across north, and
        // from 10 to 350 is -20. normalizeAngle wraps values into 0 to 360.
        assertEquals(20, dial.angleDifference(350, 10), 0.001f);
        assertEquals(-20, dial.angleDifference(10, 350), 0.001f);
        assertEquals(350, dial.normalizeAngle(-10), 0.001f);
        assertEquals(10, dial.normalizeAngle(370), 0.001f);
    }
}
