/*
 * Stand-in for the store's licence service, which can't be had here. It is not the real service:
 * it always refuses, answering every package "not licensed". LicenseChecker is its only caller.
 */
package com.android.vending.licensing;

import java.io.IOException;

public class LicenseService {

    /** The answer for a package that the user has a licence for. */
    public static final int LICENSED = 0;
    /** The answer for a package that the user has no licence for. */
    public static final int NOT_LICENSED = 1;

    /**
     * The service's answer for the package; IOException when it can't be reached.
     */
    public int checkLicense(final String packageName) throws IOException {
        return NOT_LICENSED;
    }
}
