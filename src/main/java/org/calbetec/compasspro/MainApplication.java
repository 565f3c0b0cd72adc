/*
 * Applies the language stored in AppPreferences to the app resources at startup and again on each
 * configuration change. The value "default" falls back to the current system language. A code with
 * an underscore is split into language and country; otherwise the whole code is the language. The
 * chosen locale also becomes the JVM default.
 */
package org.calbetec.compasspro;

import android.app.Application;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Этот класс отвечает за смену языка
 */
public class MainApplication extends Application
{
	private String languageCode;
	private Locale locale;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Applying the stored language again here keeps it in force after the system delivers a
		// new configuration.
		super.onConfigurationChanged(newConfig);
		languageCode = AppPreferences.getInstance(getApplicationContext()).getLanguage();
		if (languageCode.equals("default"))
		{
			languageCode = newConfig.locale.getLanguage();
		}
		String[] parts = languageCode.split("_");
		locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(languageCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, null);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		languageCode = AppPreferences.getInstance(getApplicationContext()).getLanguage();
		if (languageCode.equals("default"))
		{
			languageCode = getResources().getConfiguration().locale.getLanguage();
		}
		String[] parts = languageCode.split("_");
		locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(languageCode);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, null);

	}
}
