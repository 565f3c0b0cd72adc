/*
 * Checks that MainApplication makes the language stored in AppPreferences the process default
 * Locale, both in onCreate and when the configuration changes. The tests call onCreate and
 * onConfigurationChanged on the Robolectric application directly. They then read
 * Locale.getDefault() and a translated string to confirm the resources follow the locale. A stored
 * value may be a plain language code, a language_REGION code, or "default" to keep the system
 * language.
 */
package org.calbetec.compasspro;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.widget.RadioButton;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainApplicationTest extends CompassTestBase {

    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    @Test
    public void storedLanguageIsDefaultLocaleAfterStart() {
        AppPreferences.getInstance(app).setLanguage("ru");
        app.onCreate();
        assertEquals("ru", Locale.getDefault().getLanguage());
        assertEquals("Сохранено", app.getString(R.string.save));
    }

    @Test
    public void defaultKeepsSystemLanguage() {
        // Read before onCreate, so the expected value is the system language as yet untouched by
        // the app.
        final String system = app.getResources().getConfiguration().locale.getLanguage();
        AppPreferences.getInstance(app).setLanguage("default");
        app.onCreate();
        assertEquals(system, Locale.getDefault().getLanguage());
    }

    @Test
    public void storedRegionCodeAppliesLanguageAndCountryAtStart() {
        // A code such as zh_CN is split into language zh and country CN.
        AppPreferences.getInstance(app).setLanguage("zh_CN");
        app.onCreate();
        assertEquals(new Locale("zh", "CN"), Locale.getDefault());
        assertEquals("已保存", app.getString(R.string.save));
    }

    /** As a rotation or a new phone language: Robolectric resets the resources, then the app is told. */
    private void changeConfiguration(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Resources.getSystem() now carries the new qualifiers and is passed on as Android would
        // on a real change.
        app.onConfigurationChanged(Resources.getSystem().getConfiguration());
    }

    @Test
    public void configurationChangeKeepsLanguagePickedSinceStart() {
        final ActivityLanguage screen = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
        ((RadioButton) screen.findViewById(R.id.radioButton_sv)).setChecked(true);
        changeConfiguration("+land");
        assertEquals("sv", Locale.getDefault().getLanguage());
        assertEquals("Sparat", app.getString(R.string.save));
    }

    @Test
    public void defaultFollowsLanguageOfNewConfiguration() {
        // Nothing is stored in this test, so the app takes on the French locale of the new
        // configuration.
        changeConfiguration("fr-rFR");
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("Enregistré", app.getString(R.string.save));
    }
}
