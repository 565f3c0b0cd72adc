/*
 * Launches the app the way the launcher would: it asks the package manager for the launch intent
 * and starts whatever activity that intent names. It then prints the title, message and buttons of
 * the alert dialog that screen shows. It asserts nothing, so it fails only if the launch throws or
 * the dialog, its message view or its buttons are missing.
 */
package org.calbetec.compasspro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app under Robolectric, its host here, as Android does when the launcher icon is
 * tapped, and prints what the screen then shows. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        final String packageName = RuntimeEnvironment.getApplication().getPackageName();
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(packageName);
        // The entry class comes from the manifest's launcher activity instead of being written
        // here.
        final Class<? extends Activity> entry =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(entry, launch).setup();
        // Runs pending main-looper work, so a dialog shown after setup exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();

        // Gives the most recently shown dialog; if none was shown the lines below throw.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Screen of " + entry.getSimpleName() + ":");
        System.out.println("  title:   " + shadowOf(dialog).getTitle());
        System.out.println("  message: " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        System.out.println("  buttons: [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                + "] [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
    }
}
