/*
 * Hashes the ID with SHA-256 and writes the 32-byte digest as 64 lowercase hex characters.
 */
package lib.api.client.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Turns the device's Android ID into the id the invite service knows it by: a one-way SHA-256 hex digest. */
public class IdEncoder {
    public static String encode(String androidId) {
        try {
            // String.valueOf turns a null ID into the text null, so null still yields a digest
            // instead of an exception.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // %02x keeps leading zeros and prints each byte unsigned: 10 gives 0a and -1 gives ff.
            for (byte b : digest)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
