/*
 * Checks that LicensePolicy grants access only while the last server answer it kept is LICENSED.
 * It also checks that this answer persists across policy instances and counts only under the
 * device key it was stored with. The last test runs LicenseChecker against the licence service,
 * which answers every package not licensed, and records which callback fired.
 */
package org.calbetec.compasspro.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicensePolicyTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One salt is shared by every policy here, so the device id is the only input that differs
     * between keys.
     */
    private final byte[] salt = new byte[20];

    private LicensePolicy policy(final String deviceId) {
        // Each call builds a new policy, so agreement between calls shows that the answer is
        // stored outside the object.
        return new LicensePolicy(context, new SaltedDeviceKey(salt, context.getPackageName(), deviceId));
    }

    @Test
    public void allowsOnlyWhileKeptAnswerIsLicensed() {
        final LicensePolicy policy = policy("device");
        assertFalse("no answer kept yet", policy.allowAccess());
        policy.processServerResponse(LicensePolicy.LICENSED);
        assertTrue(policy.allowAccess());
        assertTrue("kept across instances", policy("device").allowAccess());
        // A RETRY answer replaces the stored LICENSED instead of falling back to it.
        policy.processServerResponse(LicensePolicy.RETRY);
        assertFalse(policy.allowAccess());
        policy.processServerResponse(LicensePolicy.NOT_LICENSED);
        assertFalse(policy.allowAccess());
    }

    @Test
    public void answerKeptUnderAnotherDeviceKeyDoesNotCount() {
        policy("device").processServerResponse(LicensePolicy.LICENSED);
        // The same salt and package with a different device id gives another key, so the stored
        // answer grants nothing.
        assertFalse(policy("other device").allowAccess());
    }

    @Test
    public void checkerReportsRefusalAsNotLicensed() {
        // One slot per callback, all starting at 0; slots 0 and 2 staying 0 means onAllow and
        // onError got no non-zero code.
        final int[] reasons = new int[3];
        new LicenseChecker(context, policy("device"), "key").checkLicense(new LicenseCallback() {
            public void onAllow(final int reason) {
                reasons[0] = reason;
            }

            public void onDisallow(final int reason) {
                reasons[1] = reason;
            }

            public void onError(final int errorCode) {
                reasons[2] = errorCode;
            }
        });
        assertEquals(0, reasons[0]);
        assertEquals(LicensePolicy.NOT_LICENSED, reasons[1]);
        assertEquals(0, reasons[2]);
    }
}
