package org.calbetec.compasspro.licensing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A key bound to this device and this app: the SHA-256 digest of the salt, the package name and the
 * device id. LicensePolicy keeps its record under it, so a record from another device or app does
 * not count.
 */
public class SaltedDeviceKey {

    private final String value;

    public SaltedDeviceKey(final byte[] salt, final String packageName, final String deviceId) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            // A newline sits between the package name and the device id to keep the two apart in
            // the hashed input.
            digest.update((packageName + "\n" + deviceId).getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte: the 32-byte digest gives a 64-character key.
                // %02x keeps the leading zero, so 0x0a becomes 0a.
                hex.append(String.format("%02x", b));
            }
            value = hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }

    public String getValue() {
        return value;
    }
}
