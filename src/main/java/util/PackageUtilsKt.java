/*
 * Turns a signing certificate into a lowercase hex MD5 string.
 */
package util;

import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PackageUtilsKt {

    private PackageUtilsKt() {
    }

    public static String signatureHash(Signature signature) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps leading zeros and prints negative bytes as two digits, so 5 gives 05 and
            // -1 gives ff, and the result is always 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

}
