/*
 * Checks the launcher's licence flow under Robolectric. The launcher is built and the main looper
 * drained before each test, and by then a refused check has left the buy dialog showing. Tests
 * check that dialog's texts and that the compass screen is not started. They also check that buy
 * opens the store page, that exit finishes the launcher, and that dialog 1 carries the retry text,
 * with its positive button running the check again.
 */
package org.calbetec.compasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class ActivityLauncherTest extends CompassTestBase {

    private ActivityLauncher launcher;

    @Before
    public void startLauncher() {
        launcher = Robolectric.buildActivity(ActivityLauncher.class).setup().get();
        // Runs pending main-looper tasks so that work the launcher posted during setup is done
        // before a test looks for dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** AlertDialog hands a button's click to its listener through the main looper. */
    private void click(final AlertDialog dialog, final int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String message(final AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void refusedLicenceShowsBuyDialogAndNeverOpensCompass() {
        final AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle());
        assertEquals(launcher.getString(R.string.unlicensed_dialog_body), message(dialog));
        assertEquals(launcher.getString(R.string.buy_button),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(launcher.getString(R.string.exit),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        final Intent started = shadowOf(launcher).getNextStartedActivity();
        // Either nothing was started, or something other than the compass screen was.
        assertTrue(started == null
                || !ActivityCompass.class.getName().equals(started.getComponent().getClassName()));
    }

    @Test
    public void buyOpensStorePage() {
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        final Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://market.android.com/details?id=org.calbetec.compasspro",
                intent.getDataString());
    }

    @Test
    public void exitFinishesLauncher() {
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void retryRunsCheckAgain() {
        final AlertDialog buy = latestDialog();
        // Ids 0 and 1 are the launcher's buy and retry dialogs.
        launcher.dismissDialog(0);
        launcher.showDialog(1);
        final AlertDialog retry = latestDialog();
        // The retry dialog is a different object from the buy dialog.
        assertNotEquals(buy, retry);
        assertEquals(launcher.getString(R.string.unlicensed_dialog_retry_body), message(retry));

        click(retry, AlertDialog.BUTTON_POSITIVE);
        // The stand-in refuses again, so the check ends in the buy dialog once more.
        assertTrue(buy.isShowing());
    }
}
