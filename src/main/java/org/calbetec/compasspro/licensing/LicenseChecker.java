package org.calbetec.compasspro.licensing;

import android.content.Context;

import com.android.vending.licensing.LicenseService;

import java.io.IOException;

/**
 * Asks the store's licence service about this package and reports the policy's decision.
 */
public class LicenseChecker {

    private final Context context;
    private final LicensePolicy policy;
    /** Kept as given: the key that the store signs its answers with. */
    private final String publicKey;
    private LicenseService service;

    public LicenseChecker(final Context context, final LicensePolicy policy, final String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    /**
     * Calls exactly one of the callback's methods. An application error goes to onError and
     * leaves the policy's record as it was.
     */
    public void checkLicense(final LicenseCallback callback) {
        // Made on first use and again after destroy.
        if (service == null) {
            service = new LicenseService();
        }
        int response;
        try {
            final int answer = service.checkLicense(context.getPackageName());
            if (answer == LicenseService.LICENSED) {
                response = LicensePolicy.LICENSED;
            } else if (answer == LicenseService.NOT_LICENSED) {
                response = LicensePolicy.NOT_LICENSED;
            } else {
                callback.onError(answer);
                return;
            }
        } catch (IOException unreachable) {
            // RETRY is stored like any other answer, so access stays refused until a later check
            // returns LICENSED.
            response = LicensePolicy.RETRY;
        }
        // Stored before allowAccess reads it, so the decision is based on this check.
        policy.processServerResponse(response);
        if (policy.allowAccess()) {
            callback.onAllow(response);
        } else {
            callback.onDisallow(response);
        }
    }

    /**
     * Lets the licence service go; a later check connects again.
     */
    public void destroy() {
        service = null;
    }
}
