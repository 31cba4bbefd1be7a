package api.client;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digests as lower-case hex text.
 */
final class Digests {
    private Digests() {
    }

    static String hexDigest(final byte[] data) {
        try {
            final StringBuilder res = new StringBuilder();
            for (final byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                // Setting bit 8 forces three hex digits, so substring(1, 3) keeps two with any
                // leading zero: 0x0a gives "10a", then "0a".
                res.append(Integer.toHexString((b & 0x00ff) | 0x0100).substring(1, 3));
            }
            return res.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
