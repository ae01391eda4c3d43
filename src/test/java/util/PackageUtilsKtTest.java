/*
 * Checks signatureHash against a known MD5 digest of two ASCII bytes.
 */
package util;

import static org.junit.Assert.assertEquals;

import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsKtTest {

    @Test
    public void signatureHashIsMd5WithLeadingZeros() throws Exception {
        Signature signature = new Signature("jk".getBytes(StandardCharsets.US_ASCII));
        // The expected digest starts with a zero nibble, so this only matches if %02x pads each
        // byte to two digits.
        assertEquals("051a9911de7b5bbc610b76f4eda834a0", PackageUtilsKt.signatureHash(signature));
    }

}
