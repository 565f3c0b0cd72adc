/*
 * Runs the main compass screen. OrientationTracker pushes readings into onOrientationChanged,
 * which turns the dial, tilts the level, lights the signal bars and copies the dial's heading
 * text. Each location fix sets the dial's declination and rewrites the speed text. The tracker and
 * both animated views run only between onResume and onPause, and onResume also re-applies
 * keep-screen-on. Taps on the marker button and the two arrows move the dial's target marker, and
 * the button is then given that angle.
 */
package org.calbetec.compasspro;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

/**
 * The main screen: the compass dial, the level, the field strength, the heading and the speed,
 * fed by the OrientationTracker.
 */
public class ActivityCompass extends AppCompatActivity implements
    OrientationTracker.OrientationListener, AzimuthListener {

    /**
     * This is read at every fix for the speed unit and at every resume for keep-screen-on. A
     * change made on the settings screen therefore applies on return.
     */
    private AppPreferences appSettings;
    private OrientationTracker orientationTracker;
    private CompassView compassView;
    private LevelView levelView;
    private SignalPower signalPower;
    private ButtonAzimuth buttonAzimuth;
    private TextViewEx azimuthText;
    private TextViewEx speedText;

    @Override
    public void onBackPressed() {
        // The rate dialog's decline closes this screen itself.
        if (!RateDialog.showRateDialogIfNeeded(this)) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.button_azimuth:
                compassView.rotateToNextCardinal();
                break;
            case R.id.arrow_left:
                compassView.decrementIncline();
                break;
            case R.id.arrow_right:
                compassView.incrementIncline();
                break;
            default:
                break;
        }
        // This runs for every click, unknown ids included, so the button follows the dial's target
        // after any tap. For example, a left arrow from 0 gives 359.
        buttonAzimuth.setAngle(compassView.getTargetIncline());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.applyTheme(this);
        setContentView(R.layout.activity_compass);
        appSettings = AppPreferences.getInstance(this);
        compassView = (CompassView) findViewById(R.id.compass);
        levelView = (LevelView) findViewById(R.id.level);
        signalPower = (SignalPower) findViewById(R.id.signal);
        azimuthText = (TextViewEx) findViewById(R.id.text_azimuth);
        speedText = (TextViewEx) findViewById(R.id.text_speed);
        buttonAzimuth = (ButtonAzimuth) findViewById(R.id.button_azimuth);
        buttonAzimuth.setListener(this);
        ((ImageViewEx) findViewById(R.id.arrow_left)).setListener(this);
        ((ImageViewEx) findViewById(R.id.arrow_right)).setListener(this);

        // The tracker is created here, but it is only started and stopped in onResume and onPause.
        // This activity receives its callbacks.
        orientationTracker = new OrientationTracker(this);
        orientationTracker.setListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_compass, menu);
        return true;
    }

    @Override
    public void onLocationReceived(final Location location) {
        // GeomagneticField takes degrees, metres and a time in milliseconds since the epoch. Its
        // declination for the fix's place and time is handed to the dial.
        final GeomagneticField field = new GeomagneticField((float) location.getLatitude(),
                (float) location.getLongitude(), (float) location.getAltitude(), location.getTime());
        compassView.setDeclination(field.getDeclination());

        // The fix gives metres per second.
        final Speed unit = appSettings.getSpeed();
        // Metres per second times 2.236936 gives mph, and times 3.6 gives km/h. Every unit other
        // than MPH falls to km/h. For example, 10 m/s shows as 36 km/h, or as 22 mph after %.0f
        // rounds 22.37.
        final float speed = location.getSpeed() * (unit == Speed.MPH ? 2.236936f : 3.6f);
        // The unit's value indexes the speed_list array, so that array must follow the order of
        // the Speed values.
        final String unitName = getResources().getStringArray(R.array.speed_list)[unit.getValue()];
        speedText.setText(String.format("%.0f %s", speed, unitName));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            DisplayUtils.startWithTransition(this, ActivitySettings.class, R.anim.right_out, R.anim.hide);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOrientationChanged(final double magnitude, final float azimuth,
                                     final float pitch, final float roll) {
        // The heading text is read back from the dial rather than built from azimuth, so the text
        // matches what the dial shows.
        compassView.setAzimuth(azimuth);
        levelView.setTilt(pitch, roll);
        signalPower.setSignal(magnitude);
        azimuthText.setText(compassView.getTextAzimuth());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These pair with the start calls in onResume, so the tracker and the two animated views
        // run only while the screen is in front.
        compassView.stop();
        levelView.stop();
        orientationTracker.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        compassView.start();
        levelView.start();
        orientationTracker.start();
        // start() reads the saved incline, so the button shows it from here on.
        buttonAzimuth.setAngle(compassView.getTargetIncline());
        // The flag is cleared explicitly because a window keeps it once added. Without that,
        // turning the setting off would have no effect until the screen was rebuilt.
        if (appSettings.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
