package org.calbetec.compasspro;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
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
        final String system = app.getResources().getConfiguration().locale.getLanguage();
        AppPreferences.getInstance(app).setLanguage("default");
        app.onCreate();
        assertEquals(system, Locale.getDefault().getLanguage());
    }
}
