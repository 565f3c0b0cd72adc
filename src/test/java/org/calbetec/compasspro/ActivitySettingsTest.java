/*
 * Drives the settings screen under Robolectric and checks that each control shows what
 * AppPreferences holds and writes changes back to it. Each test seeds preferences through the
 * shared singleton before start() builds the activity, because the screen reads them while it is
 * being set up. clickRow taps a row and returns the activity that tap launched. The dark-theme
 * test follows the restart intent into a second activity instance to confirm the theme took
 * effect.
 */
package org.calbetec.compasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivitySettingsTest extends CompassTestBase {

    private AppPreferences settings;
    private ActivitySettings activity;

    @Before
    public void loadSettings() {
        // Values seeded on this instance are what the activity sees when start() sets it up.
        settings = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so the views are already
        // bound to preferences before any assertion runs.
        activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    private Intent clickRow(final int id) {
        activity.findViewById(id).performClick();
        // Gives null if the click started no activity; each call removes the intent it returns, so
        // a second call sees only the next start.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void spinnersShowAndStoreUnits() {
        settings.setPole(AzimuthMode.GEOMAGNETIC);
        settings.setSpeed(Speed.MPH);
        start();
        final Spinner pole = activity.findViewById(R.id.spinner_pole);
        final Spinner speed = activity.findViewById(R.id.spinner_speed);
        // The spinners show display labels, so the check compares text rather than enum names.
        assertEquals("Magnetic north", pole.getSelectedItem().toString());
        assertEquals("mph", speed.getSelectedItem().toString());

        // Position 0 is expected to be geographical for the pole and km/h for speed, so these
        // selections rely on the adapters' order.
        pole.setSelection(0);
        speed.setSelection(0);
        // Spinner selection listeners run from the main looper, so it must be drained before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AzimuthMode.GEOGRAPHICAL, settings.getPole());
        assertEquals(Speed.KMH, settings.getSpeed());
    }

    @Test
    public void switchesShowAndStoreFlags() {
        settings.setKeepScreenOn(true);
        settings.setLocationPermission(false);
        start();
        final SwitchCompat keepScreenOn = activity.findViewById(R.id.switch_keep_screen_on);
        final SwitchCompat location = activity.findViewById(R.id.location_permission);
        assertTrue(keepScreenOn.isChecked());
        assertFalse(location.isChecked());

        // Unlike the spinners, the switches are expected to write through at once, with no looper
        // idle.
        keepScreenOn.toggle();
        location.toggle();
        assertFalse(settings.isKeepScreenOn());
        assertTrue(settings.isLocationPermission());
    }

    @Test
    public void darkThemeSwitchRestartsScreenInDarkTheme() {
        start();
        ((SwitchCompat) activity.findViewById(R.id.switch_dark_theme)).toggle();
        assertTrue(settings.isDarkTheme());
        // Toggling the theme finishes this instance and starts a new one, because a theme takes
        // effect only when an activity is created.
        assertTrue(activity.isFinishing());
        final Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), restart.getComponent().getClassName());

        // Building from the restart intent lets the new instance read the stored dark-theme flag
        // while it is created.
        final ActivitySettings restarted =
                Robolectric.buildActivity(ActivitySettings.class, restart).setup().get();
        // Checks the exact colour the background attribute resolves to under the dark theme.
        assertEquals(0xFF303030, DisplayUtils.resolveColorAttr(restarted, R.attr.colorBackground));
        assertTrue(((SwitchCompat) restarted.findViewById(R.id.switch_dark_theme)).isChecked());
    }

    @Test
    public void shareSendsStoreLink() {
        start();
        final Intent chooser = clickRow(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent in EXTRA_INTENT.
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=org.calbetec.compasspro",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateOpensStorePage() {
        start();
        final Intent intent = clickRow(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=org.calbetec.compasspro", intent.getDataString());
    }

    @Test
    public void aboutAndLanguageRowsOpenTheirScreens() {
        start();
        // clickRow is called twice on one activity; each call returns only the intent started by
        // its own click.
        assertEquals(ActivityAbout.class.getName(), clickRow(R.id.about).getComponent().getClassName());
        assertEquals(ActivityLanguage.class.getName(),
                clickRow(R.id.language).getComponent().getClassName());
    }
}
