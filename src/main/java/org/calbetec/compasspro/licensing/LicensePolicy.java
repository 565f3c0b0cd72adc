package org.calbetec.compasspro.licensing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Turns the licence service's answer into the decision. The last answer is kept in the app's
 * preferences under the device key, and access is allowed only while that answer is LICENSED.
 */
public class LicensePolicy {

    /** The service confirmed the licence. */
    public static final int LICENSED = 256;
    /** The service answered that this user has no licence. */
    public static final int NOT_LICENSED = 561;
    /** The service could not be reached or gave no answer; the check may be tried again. */
    public static final int RETRY = 291;

    private static final String PREFS_NAME = "org.calbetec.compasspro.licensing";

    private final SharedPreferences preferences;
    private final String key;

    public LicensePolicy(final Context context, final SaltedDeviceKey deviceKey) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Computed once. A different salt, package or device id gives a different key, so it
        // starts with no record.
        key = deviceKey.getValue();
    }

    /**
     * Keeps the answer: one of LICENSED, NOT_LICENSED and RETRY.
     */
    public void processServerResponse(final int response) {
        // apply writes to disk in the background but updates the in-memory values at once, so
        // allowAccess right after sees this answer.
        preferences.edit().putInt(key, response).apply();
    }

    public boolean allowAccess() {
        // With no record the default is RETRY, which refuses access.
        return preferences.getInt(key, RETRY) == LICENSED;
    }
}
