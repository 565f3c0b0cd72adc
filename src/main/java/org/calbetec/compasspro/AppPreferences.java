/*
 * Stores the compass app's settings in one private SharedPreferences file, reached through a
 * single lazily created shared instance. Each setter goes through a typed put helper that writes
 * one key, and each getter reads its key with a fixed default so a value that was never written
 * still reads sensibly. Speed and pole values are stored as their enum int codes and turned back
 * into enums on read.
 */
package org.calbetec.compasspro;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Application saved preferences.
 */

public class AppPreferences {
    /**
     * Name of the preferences file; every key below lives in this one file.
     */
    private final String prefsName = "compass_settings";
    private final String rollKey = "roll";
    private final String pitchKey = "pitch";
    /**
     * The stored key text is spelled "target_angel"; renaming it would orphan target angles
     * already saved under the old key.
     */
    private final String targetAngleKey = "target_angel";
    private final String locationPermissionKey = "location_permission";
    private final String formatLocationKey = "format_location";
    private final String poleKey = "pole";
    private final String speedKey = "speed";
    private final String measureAngleKey = "measure_angle";
    private final String commonEcoKey = "common_eco";
    private final String langKey = "lang";
    private final String rateKey = "rate";
    private final String darkThemeKey = "dark_theme";
    private final String adCountKey = "ad_count";
    private final String adDayKey = "ad_day";
    private final String adsSpeedKey = "ads_speed";
    private final String adsKeepScreenOnKey = "ads_keep_screen_on";
    private final String adsThemeKey = "ads_theme";

    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * preferences object.
     */
    private static AppPreferences instance;

    public static AppPreferences getInstance(Context context) {
        if(instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private Context context;
    private SharedPreferences preferences;

    /**
     * Keeps the application context rather than the caller's, so the shared instance does not hold
     * an Activity alive.
     */
    private AppPreferences(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Each write opens its own editor and calls apply(), which updates the in-memory values at
     * once and writes to disk in the background.
     */
    private void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setRateCount(int value) {
        putInt(rateKey, value);
    }

    /**
     * Defaults to 1 when nothing is stored.
     */
    public int getRateCount() {
        return preferences.getInt(rateKey, 1);
    }

    public void setLanguage(String value) {
        putString(langKey, value);
    }

    public String getLanguage() {
        return preferences.getString(langKey, "default");
    }

    /**
     * Pitch and roll are read as floats with a default of 0, so with nothing stored no attitude
     * offset is applied.
     */
    public float getPitch() {
        return preferences.getFloat(pitchKey, 0);
    }

    public float getRoll() {
        return preferences.getFloat(rollKey, 0);
    }

    void setSpeed(Speed value) {
        putInt(speedKey, value.getValue());
    }

    /**
     * The stored int goes through Speed.fromValue, so a code that matches no Speed constant yields
     * null; with nothing stored it yields KMH.
     */
    Speed getSpeed() {
        int value = preferences.getInt(speedKey, Speed.KMH.getValue());
        return Speed.fromValue(value);
    }

    void setPole(AzimuthMode value) {
        putInt(poleKey, value.getValue());
    }

    /**
     * Like getSpeed: no stored value gives GEOGRAPHICAL, and an int that matches no AzimuthMode
     * gives null.
     */
    AzimuthMode getPole() {
        int value = preferences.getInt(poleKey, AzimuthMode.GEOGRAPHICAL.getValue());
        return AzimuthMode.fromValue(value);
    }

    public void setDarkTheme(boolean value) {
        putBoolean(darkThemeKey, value);
    }

    public boolean isDarkTheme() {
        return preferences.getBoolean(darkThemeKey, false);
    }

    public void setKeepScreenOn(boolean value) {
        putBoolean(adsKeepScreenOnKey, value);
    }

    public boolean isKeepScreenOn() {
        return preferences.getBoolean(adsKeepScreenOnKey, false);
    }

    public void setLocationPermission(boolean value) {
        putBoolean(locationPermissionKey, value);
    }

    /**
     * Defaults to true, so location updates are attempted until this is set to false.
     */
    public boolean isLocationPermission() {
        return preferences.getBoolean(locationPermissionKey, true);
    }

    public void setCommonEco(boolean value) {
        putBoolean(commonEcoKey, value);
    }

    public boolean isCommonEco() {
        return preferences.getBoolean(commonEcoKey, true);
    }

    public void setTargetAngle(int value) {
        putInt(targetAngleKey, value);
    }

    public int getTargetAngle() {
        return preferences.getInt(targetAngleKey, 0);
    }
}
