package org.calbetec.compasspro.licensing;

/**
 * Receives the outcome of LicenseChecker.checkLicense.
 */
public interface LicenseCallback {

    /**
     * The app may be used. The reason is LicensePolicy.LICENSED.
     */
    void onAllow(int reason);

    /**
     * The app may not be used: LicensePolicy.NOT_LICENSED, or LicensePolicy.RETRY when the
     * licence service gave no answer.
     */
    void onDisallow(int reason);

    /**
     * The licence service answered with an application error, such as an unknown package.
     */
    void onError(int errorCode);
}
