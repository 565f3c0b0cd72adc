package org.calbetec.compasspro;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric builds a new application for each test but keeps the app's static fields, so the
 * AppPreferences singleton is dropped after each test: the next test starts on its own
 * preferences, as a fresh app start would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CompassTestBase {

    @After
    public void dropPreferences() throws Exception {
        // The field is found by its name, so renaming "instance" in AppPreferences breaks every
        // test at teardown.
        final Field instance = AppPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
