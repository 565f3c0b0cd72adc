/*
 * Checks the language screen under Robolectric. Checking a radio button stores the code, switches
 * the default Locale, shows a saved toast in the new language and closes the screen. The default
 * choice stores "default" and falls back to the device's configured language. Simplified Chinese
 * sets both language and country. Opening the screen only marks the stored choice, and the menu
 * opens the translation page.
 */
package org.calbetec.compasspro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RadioButton;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class ActivityLanguageTest extends CompassTestBase {

    private ActivityLanguage start() {
        return Robolectric.buildActivity(ActivityLanguage.class).setup().get();
    }

    @Test
    public void pickStoresCodeAndSwitchesLanguage() {
        final ActivityLanguage activity = start();
        ((RadioButton) activity.findViewById(R.id.radioButton_de)).setChecked(true);
        assertEquals("de", AppPreferences.getInstance(activity).getLanguage());
        // The default Locale changes, not only the stored code, which is why the toast text is in
        // German.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("Gespeichert", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void systemLanguageAppliesPhoneLanguageAtOnce() {
        ((RadioButton) start().findViewById(R.id.radioButton_sv)).setChecked(true);
        ((RadioButton) start().findViewById(R.id.radioButton_default)).setChecked(true);
        // Swedish is chosen from one instance and default from a second. The result shows that
        // default brings back the de-DE configuration's language rather than keeping Swedish.
        assertEquals("default", AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals("Gespeichert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void simplifiedChineseAppliesLanguageAndCountry() {
        ((RadioButton) start().findViewById(R.id.radioButton_zh_cn)).setChecked(true);
        // Locale equality needs both zh and CN.
        assertEquals(new Locale("zh", "CN"), Locale.getDefault());
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingChecksStoredLanguageWithoutApplyingIt() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setLanguage("fr");
        final ActivityLanguage activity = start();
        assertTrue(((RadioButton) activity.findViewById(R.id.radioButton_fr)).isChecked());
        // Marking the stored choice when the screen opens neither finishes the screen nor shows a
        // toast.
        assertFalse(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void helpTranslateOpensPage() {
        final ActivityLanguage activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.help_translate));
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.translation_url), intent.getDataString());
    }
}
