package org.calbetec.compasspro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;

/**
 * Helpers shared by the screens and views: theme, transitions, links and unit conversion.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * Sets the light or dark theme that AppPreferences holds. Must run before setContentView.
     */
    public static void applyTheme(final Activity activity) {
        // Read on each call, so a screen opened after the setting changes gets the new theme.
        final boolean dark = AppPreferences.getInstance(activity).isDarkTheme();
        activity.setTheme(dark ? R.style.AppThemeDark : R.style.AppTheme);
    }

    /**
     * The transition applies to this start only because it is set right after startActivity.
     */
    public static void startWithTransition(final Activity activity, final Class<?> target,
                                           final int enterAnim, final int exitAnim) {
        activity.startActivity(new Intent(activity, target));
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * Offers the app's store link to any app that can send text.
     */
    public static void shareApp(final Activity activity) {
        // The chooser lets the user pick the app. The link is built from the package name, so it
        // follows the installed id.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
    }

    public static void rateApp(final Activity activity) {
        RateDialog.openMarket(activity);
    }

    public static void openTranslationPage(final Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(activity.getString(R.string.translation_url))));
    }

    /**
     * Scales by the display density: 10 dp is 20 px at density 2.
     */
    public static float dpToPx(final Context context, final float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Also applies the user's font scale, so text sizes follow the system setting.
     */
    public static float spToPx(final Context context, final float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The colour that the context's theme gives the attribute.
     */
    public static int resolveColorAttr(final Context context, final int attr) {
        final TypedValue value = new TypedValue();
        // true follows references, so data holds the final colour, not a resource reference. If
        // the theme lacks the attribute, data stays 0.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
