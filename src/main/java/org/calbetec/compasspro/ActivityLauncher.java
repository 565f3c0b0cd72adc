/*
 * Holds back the compass screen until a license check passes. onCreate builds a LicenseChecker
 * whose LicensePolicy is keyed by a SaltedDeviceKey from the package name and the device's
 * ANDROID_ID, then starts the check. The inner LicenseResultHandler gets the result. On allow it
 * opens the compass and finishes this activity; on disallow or error it posts a dialog to the UI
 * thread. The dialog offers either a retry of the same check or the app's store page, plus an exit
 * button. The checker is released in onDestroy.
 */
package org.calbetec.compasspro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;

import org.calbetec.compasspro.licensing.LicenseCallback;
import org.calbetec.compasspro.licensing.LicenseChecker;
import org.calbetec.compasspro.licensing.LicensePolicy;
import org.calbetec.compasspro.licensing.SaltedDeviceKey;

public class ActivityLauncher extends Activity {

    private static final byte[] SALT = new byte[]{
        0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    private LicenseCallback licenseCallback;
    private LicenseChecker licenseChecker;
    /**
     * Created on the UI thread in onCreate. showLicenseDialog posts through it, so the dialog is
     * shown on that thread whatever thread the callback runs on.
     */
    private Handler handler;

    private void startCompass() {
        Intent intent = new Intent(this, ActivityCompass.class);
        launchIntent(intent);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with NEW_TASK, followed by finish, keeps this launcher off the back
     * stack behind the compass.
     */
    private void launchIntent(final Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Dialog id 1 is the retry dialog and id 0 is the buy dialog, matching the test in
     * onCreateDialog. The progress indicator is hidden before either one shows.
     */
    private void showLicenseDialog(final boolean retry) {
        handler.post(new Runnable() {
            public void run() {
                setProgressBarIndeterminateVisibility(false);
                showDialog(retry ? 1 : 0);
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        handler = new Handler();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        licenseCallback = new LicenseResultHandler();
        licenseChecker = new LicenseChecker(
                this,
                new LicensePolicy(
                        this,
                        new SaltedDeviceKey(SALT, getPackageName(), deviceId)
                ),
                "YOUR_BASE64_PUBLIC_KEY");

        // Start the initial library call, it will be handled by our licenseCallback
        licenseChecker.checkLicense(licenseCallback);
    }

    /**
     * Any id other than 1 builds the buy dialog. showDialog caches dialogs by id, so this runs
     * once per id for the activity's lifetime.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        final boolean retry = id == 1;

        return new AlertDialog.Builder(this)
            .setTitle(R.string.unlicensed_dialog_title)
            .setMessage(retry ? R.string.unlicensed_dialog_retry_body : R.string.unlicensed_dialog_body)
            .setPositiveButton(retry ? R.string.retry_button : R.string.buy_button, new DialogInterface.OnClickListener() {
                // Copies the captured flag into the listener. The positive button either restarts
                // the check with the same callback or opens the store listing for this package.
                boolean mRetry = retry;

                public void onClick(final DialogInterface dialog, final int which) {
                    if (mRetry) {
                        licenseChecker.checkLicense(licenseCallback);
                    } else {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                        startActivity(marketIntent);
                    }
                }
            }).setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    finish();
                }
            })
            .create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the checker's resources after the activity is torn down.
        licenseChecker.destroy();
    }

    /**
     * Each result first checks isFinishing, so no screen is started or dialog shown once the
     * activity is closing.
     */
    private class LicenseResultHandler implements LicenseCallback {

        @Override
        public void onAllow(final int reason) {
            if (isFinishing()) {
                // Do not update the UI if the Activity is finishing;
                return;
            }
            startCompass();
        }

        @Override
        public void onDisallow(final int reason) {
            if (isFinishing()) {
                // Do not update the UI if the Activity is finishing;
                return;
            }

            // Reason 291 shows the retry dialog instead of the buy dialog
            final boolean shouldRetry = reason == 291;

            showLicenseDialog(shouldRetry);
        }

        @Override
        public void onError(final int errorCode) {
            if (isFinishing()) {
                // Do not update the UI if the Activity is finishing;
                return;
            }
            // Any error offers a retry, never the purchase dialog.
            showLicenseDialog(true);
        }
    }
}
