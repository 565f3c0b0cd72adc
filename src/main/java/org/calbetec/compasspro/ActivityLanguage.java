/*
 * Shows a list of language radio buttons, marks the one stored in AppPreferences, and switches the
 * app's locale when the user picks another. onCreate reads the stored code and checks the matching
 * button before it registers the listener, so restoring the saved choice does not trigger a save.
 * When the user checks a button, onCheckedChanged maps it to a Language code and applyLanguage
 * stores that code. applyLanguage then sets the default Locale and the application's resource
 * configuration and recreates the screen. Finally the activity shows a toast and finishes with a
 * custom transition.
 */
package org.calbetec.compasspro;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.util.Locale;

/**
 * User interface for language.
 */
public class ActivityLanguage extends AppCompatActivity implements
    RadioGroup.OnCheckedChangeListener {

  /**
   * Holds the code last chosen or loaded; onCreate replaces this initial value with the stored
   * language.
   */
  private String selectedLanguage = "default";
  private AppPreferences languageStore;
  private SharedPreferences prefs;
  private RadioGroup languageGroup;

  /**
   * Maps a stored code to its radio button through Language.fromCode. Any Language value without a
   * case here, such as DEFAULT, checks the system-default button.
   */
  private void checkLanguageButton(final String code) {
    // onCreate calls this before registering the listener, so neither this clear nor the check
    // below reaches onCheckedChanged.
    languageGroup.clearCheck();
    switch (Language.fromCode(code)) {
      case EN:
        RadioButton us_btn = (RadioButton) findViewById(R.id.radioButton_us);
        us_btn.setChecked(true);
        break;
      case DE:
        RadioButton de_btn = (RadioButton) findViewById(R.id.radioButton_de);
        de_btn.setChecked(true);
        break;
      case FA:
        RadioButton fa_btn = (RadioButton) findViewById(R.id.radioButton_fa);
        fa_btn.setChecked(true);
        break;
      case FI:
        RadioButton fi_btn = (RadioButton) findViewById(R.id.radioButton_fi);
        fi_btn.setChecked(true);
        break;
      case FR:
        RadioButton fr_btn = (RadioButton) findViewById(R.id.radioButton_fr);
        fr_btn.setChecked(true);
        break;
      case IT:
        RadioButton it_btn = (RadioButton) findViewById(R.id.radioButton_it);
        it_btn.setChecked(true);
        break;
      case RU:
        RadioButton ru_btn = (RadioButton) findViewById(R.id.radioButton_ru);
        ru_btn.setChecked(true);
        break;
      case AR:
        RadioButton ar_btn = (RadioButton) findViewById(R.id.radioButton_ar);
        ar_btn.setChecked(true);
        break;
      case ES:
        RadioButton es_btn = (RadioButton) findViewById(R.id.radioButton_es);
        es_btn.setChecked(true);
        break;
      case KO:
        RadioButton ko_btn = (RadioButton) findViewById(R.id.radioButton_ko);
        ko_btn.setChecked(true);
        break;
      case JA:
        RadioButton ja_btn = (RadioButton) findViewById(R.id.radioButton_ja);
        ja_btn.setChecked(true);
        break;
      case PL:
        RadioButton pl_btn = (RadioButton) findViewById(R.id.radioButton_pl);
        pl_btn.setChecked(true);
        break;
      case PT:
        RadioButton pt_btn = (RadioButton) findViewById(R.id.radioButton_pt);
        pt_btn.setChecked(true);
        break;
      case ZH:
        RadioButton zh_btn = (RadioButton) findViewById(R.id.radioButton_zh);
        zh_btn.setChecked(true);
        break;
      case SV:
        RadioButton sv_btn = (RadioButton) findViewById(R.id.radioButton_sv);
        sv_btn.setChecked(true);
        break;
      case NL:
        RadioButton nl_btn = (RadioButton) findViewById(R.id.radioButton_nl);
        nl_btn.setChecked(true);
        break;
      case ZH_CN:
        RadioButton zh_cn_btn = (RadioButton) findViewById(R.id.radioButton_zh_cn);
        zh_cn_btn.setChecked(true);
        break;
      // Also covers the default language, which has no case of its own.
      default:
        RadioButton default_btn = (RadioButton) findViewById(R.id.radioButton_default);
        default_btn.setChecked(true);
        break;
    }
  }

  /**
   * Persists the choice first, then rebuilds the locale from it, so the stored value and the
   * active resources agree.
   */
  private void applyLanguage(final String language) {
    languageStore.setLanguage(language);
    // "default" stands for the system language; a code with a region, such as zh_CN, gives the
    // language and the country of the new Locale.
    String code = language.equals("default")
        ? Resources.getSystem().getConfiguration().locale.getLanguage() : language;
    // Example: "zh_CN" splits into "zh" and "CN", giving a Locale with that language and country.
    // "de" has one part and gives a language-only Locale. The system language from getLanguage has
    // no underscore, so "default" always takes the one-part branch.
    String[] parts = code.split("_");
    Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(code);
    // Changes the process-wide default, which affects locale-sensitive formatting as well as
    // resources.
    Locale.setDefault(locale);
    Configuration config = new Configuration();
    config.locale = locale;
    Resources original_res = getResources();
    // Updates the application's base context, so screens started later load strings for the new
    // locale, not only this one.
    getApplication().getBaseContext().getResources().updateConfiguration(config,
        original_res.getDisplayMetrics());
    // Rebuilds this activity under the new configuration.
    recreate();
  }

  /**
   * Every finish plays this animation, including the up button and the exit after a language is
   * chosen.
   */
  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.show, R.anim.right_in);
  }

  /**
   * An unrecognised id, such as -1 from a cleared group, leaves selectedLanguage unchanged, so the
   * previous code is applied again.
   */
  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    switch (checkedId) {
      case R.id.radioButton_us:
        selectedLanguage = Language.EN.getCode();
        break;
      case R.id.radioButton_de:
        selectedLanguage = Language.DE.getCode();
        break;
      case R.id.radioButton_fa:
        selectedLanguage = Language.FA.getCode();
        break;
      case R.id.radioButton_fi:
        selectedLanguage = Language.FI.getCode();
        break;
      case R.id.radioButton_fr:
        selectedLanguage = Language.FR.getCode();
        break;
      case R.id.radioButton_it:
        selectedLanguage = Language.IT.getCode();
        break;
      case R.id.radioButton_ru:
        selectedLanguage = Language.RU.getCode();
        break;
      case R.id.radioButton_ar:
        selectedLanguage = Language.AR.getCode();
        break;
      case R.id.radioButton_es:
        selectedLanguage = Language.ES.getCode();
        break;
      case R.id.radioButton_ko:
        selectedLanguage = Language.KO.getCode();
        break;
      case R.id.radioButton_ja:
        selectedLanguage = Language.JA.getCode();
        break;
      case R.id.radioButton_pl:
        selectedLanguage = Language.PL.getCode();
        break;
      case R.id.radioButton_pt:
        selectedLanguage = Language.PT.getCode();
        break;
      case R.id.radioButton_zh:
        selectedLanguage = Language.ZH.getCode();
        break;
      case R.id.radioButton_sv:
        selectedLanguage = Language.SV.getCode();
        break;
      case R.id.radioButton_nl:
        selectedLanguage = Language.NL.getCode();
        break;
      case R.id.radioButton_zh_cn:
        selectedLanguage = Language.ZH_CN.getCode();
        break;
      case R.id.radioButton_default:
        selectedLanguage = Language.DEFAULT.getCode();
        break;
      default:
        break;
    }

    // The language is applied and stored before the confirmation toast and before the screen
    // closes.
    applyLanguage(selectedLanguage);
    Toast.makeText(this, getString(R.string.save), Toast.LENGTH_SHORT).show();
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is set before the layout is inflated.
    DisplayUtils.applyTheme(this);
    setContentView(R.layout.activity_language);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    prefs = PreferenceManager.getDefaultSharedPreferences(this);

    languageGroup = (RadioGroup) findViewById(R.id.group_language);
    languageStore = AppPreferences.getInstance(this);
    selectedLanguage = languageStore.getLanguage();
    checkLanguageButton(selectedLanguage);

    // Registered last, so only user changes from here on store and apply a language.
    languageGroup.setOnCheckedChangeListener(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_language, menu);
    return true;
  }

  /**
   * Returns true for the up button and the translate item, which are handled here. Other items go
   * to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean isSelected = true;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
      case R.id.help_translate:
        DisplayUtils.openTranslationPage(this);
        break;
      default:
        isSelected = super.onOptionsItemSelected(item);
        break;
    }
    return isSelected;
  }
  @Override
  protected void onResume() {
    super.onResume();
  }

}
