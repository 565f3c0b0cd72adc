/*
 * Checks under Robolectric that a fully set-up About screen fills its version text from the
 * package's version name, and that the app name resolves.
 */
package org.calbetec.compasspro;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ActivityAboutTest extends CompassTestBase {

    @Test
    public void showsNameAndVersion() {
        final ActivityAbout activity = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
        assertEquals("Compass", activity.getString(R.string.app_name));
    }
}
