package api.client;

import android.util.Base64;

/**
 * Base64 for the Basic authorization header (standard, padded) and for JWT parts (URL-safe,
 * unpadded).
 */
final class Base64Codec {
    private Base64Codec() {
    }

    /**
     * Standard alphabet with padding, as the Basic authorization header needs it.
     */
    static String encode(final byte[] data) {
        return encode(data, true);
    }

    static String encode(final byte[] data, final boolean padded) {
        // Unpadded output also switches to the URL-safe alphabet; NO_WRAP keeps the text on one
        // line either way.
        int flags = padded ? Base64.NO_WRAP : Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING;
        return Base64.encodeToString(data, flags);
    }
}
