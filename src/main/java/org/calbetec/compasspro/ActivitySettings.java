/*
 * Binds the settings screen to AppPreferences, writing each change to a spinner or switch as soon
 * as it happens. Row clicks open the language or about screen with a transition, or start sharing
 * or rating. Turning the dark theme switch on or off restarts this same activity so the theme
 * applied in onCreate takes effect. Every finish plays a custom exit animation.
 */
package org.calbetec.compasspro;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

/**
 * User interface for Settings menu.
 */
public class ActivitySettings extends AppCompatActivity implements
    View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned in onCreate before any listener is registered, since every listener writes through
     * it.
     */
    private AppPreferences appSettings;

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.show, R.anim.right_in);
  }

    /**
     * Dispatches on the switch id; each case stores the new state at once.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_keep_screen_on:
                appSettings.setKeepScreenOn(isChecked);
                break;
            case R.id.switch_dark_theme:
                appSettings.setDarkTheme(isChecked);
                final Configuration config = new Configuration();
                // After the theme flag is stored, the activity finishes and starts a new instance
                // of its own class, whose onCreate calls applyTheme again.
                getApplication().getBaseContext().getResources().updateConfiguration(config, null);
                finish();
                DisplayUtils.startWithTransition(this, this.getClass(), R.anim.show, R.anim.hide);
                break;
            case R.id.location_permission:
                appSettings.setLocationPermission(isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * The theme row is also registered here but has no case, so its clicks reach the default
     * branch.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.language:
                DisplayUtils.startWithTransition(this, ActivityLanguage.class, R.anim.left_out, R.anim.hide);
                break;
            case R.id.share:
                DisplayUtils.shareApp(this);
                break;
            case R.id.rate:
                DisplayUtils.rateApp(this);
                break;
            case R.id.about:
                DisplayUtils.startWithTransition(this, ActivityAbout.class, R.anim.right_out, R.anim.hide);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.applyTheme(this);
        setContentView(R.layout.activity_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        appSettings = AppPreferences.getInstance(this);
        findViewById(R.id.theme).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);
        findViewById(R.id.language).setOnClickListener(this);

        final Spinner poleSpiner = (Spinner) findViewById(R.id.spinner_pole);
        final ArrayAdapter<CharSequence> poleAdapter = ArrayAdapter.createFromResource(this,
                R.array.pole_list, R.layout.spinner_item);
        poleAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        poleSpiner.setAdapter(poleAdapter);
        // Uses the enum's value as the list position, and the listener maps positions back with
        // AzimuthMode.fromValue. The order of pole_list must therefore match those values.
        poleSpiner.setSelection(appSettings.getPole().getValue());
        poleSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                appSettings.setPole(AzimuthMode.fromValue(position));
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Do nothing
            }
        });

        final Spinner speedSpiner = (Spinner) findViewById(R.id.spinner_speed);
        final ArrayAdapter<CharSequence> speedAdapter = ArrayAdapter.createFromResource(this,
                R.array.speed_list, R.layout.spinner_item);
        speedAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        speedSpiner.setAdapter(speedAdapter);
        // Same position-to-value rule as the pole spinner, using Speed and the speed_list order.
        speedSpiner.setSelection(appSettings.getSpeed().getValue());
        speedSpiner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view,
                                       final int position, final long id) {
                appSettings.setSpeed(Speed.fromValue(position));
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                // Do nothing
            }
        });

        final SwitchCompat darkThemeSwitch = (SwitchCompat) findViewById(R.id.switch_dark_theme);
        // The stored state is set before the listener, so restoring it does not restart the
        // activity.
        darkThemeSwitch.setChecked(appSettings.isDarkTheme());
        darkThemeSwitch.setOnCheckedChangeListener(this);

        final SwitchCompat keepScreenOnSwitch = (SwitchCompat) findViewById(R.id.switch_keep_screen_on);
        keepScreenOnSwitch.setOnCheckedChangeListener(this);
        // The listener is set first here. If the stored value differs from the layout's initial
        // state, onCheckedChanged runs and writes that same value back.
        keepScreenOnSwitch.setChecked(appSettings.isKeepScreenOn());

        final SwitchCompat locationSwitch = (SwitchCompat) findViewById(R.id.location_permission);
        locationSwitch.setOnCheckedChangeListener(this);
        // Same order as the keep-screen-on switch, so restoring may write the stored value back
        // unchanged.
        locationSwitch.setChecked(appSettings.isLocationPermission());
    }

    /**
     * The up button closes the screen through the overridden finish, with its animation. Other
     * items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isSelected = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                isSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isSelected;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
