/*
 * Shows the About screen: it applies the saved theme, writes the installed version name into the
 * version text, and closes on the action bar's up arrow with its own slide animation.
 */
package org.calbetec.compasspro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * User interface for About: the app's name and version.
 */
public class ActivityAbout extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish() so that this pair of animations replaces the default
        // close transition. The up arrow in onOptionsItemSelected also closes through here.
        overridePendingTransition(R.anim.show, R.anim.right_in);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, or the layout is inflated with the
        // default theme.
        DisplayUtils.applyTheme(this);
        setContentView(R.layout.activity_about);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        try {
            // Flag 0 asks for no extra package details. Only versionName is read, and it is placed
            // into the version string resource.
            final String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.version)).setText(getString(R.string.version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
