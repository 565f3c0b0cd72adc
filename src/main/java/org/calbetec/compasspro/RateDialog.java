package org.calbetec.compasspro;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A dialog, showing that user can rate the app.
 */

public class RateDialog {
    /**
     * A stored counter delays the prompt. Values above 1 are decremented, 1 shows the dialog and
     * stores 0, and 0 or less does nothing. The dialog therefore appears at most once. Returns
     * true only when it was shown.
     */
    public static boolean showRateDialogIfNeeded(final Activity activity) {
        final AppPreferences settings = AppPreferences.getInstance(activity);
        int rateCount = settings.getRateCount();
        if (rateCount > 1) {
            settings.setRateCount(rateCount - 1);
        } else if (rateCount == 1) {
            // The counter is saved before showing, so the prompt never returns even if the dialog
            // is dismissed without a choice.
            settings.setRateCount(rateCount - 1);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            View view = activity.getLayoutInflater().inflate(R.layout.rate_dialog, null);
            builder.setView(view);

            TextView textView = (TextView) view.findViewById(R.id.main_text);
            textView.setText(Html.fromHtml(activity.getString(R.string.rate_main_text)));


            // Click handlers are attached after create() because they need this dialog instance to
            // dismiss it.
            final AlertDialog dialog = builder.create();
            dialog.show();

            TextView rate = (TextView) view.findViewById(R.id.rate);
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMarket(activity);
                    dialog.dismiss();
                }
            });

            TextView hate = (TextView) view.findViewById(R.id.hate);
            hate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining also finishes the calling activity.
                    dialog.dismiss();
                    activity.finish();
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Tries to start the {@link Activity} for the given {@link Intent}. Returns whether there was an
     * activity found which could be launched for the intent.
     *
     * @param activity The activity that tries to launch the intent.
     * @param intent The intent to launch the activity.
     * @return Whether the starting of the activity succeeded.
     */
    private static boolean tryStartActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's page in the Android market, falling back to the browser.
     *
     * @param activity that wants to create the intent to launch the market.
     */
    public static void openMarket(Activity activity) {
        // Open the market page of this app
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
        if (!tryStartActivity(activity, intent)) {
            // Market could not be opened with package, launch in browser instead.
            intent.setData(Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
            if (!tryStartActivity(activity, intent)) {
                // Even the browser could not be opened.
                Toast.makeText(activity.getApplicationContext(),
                        "Could not open Android market, please install the market app.",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
