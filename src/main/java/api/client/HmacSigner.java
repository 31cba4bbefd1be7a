/*
 * Computes HMAC-SHA256 signatures over a header and a payload joined by a '.' byte, in the form of
 * a JWS HS256 signing input. The secret becomes key bytes once, at construction: Base64-decoded or
 * UTF-8 encoded. Each sign call builds a fresh Mac from those bytes, so calls share no Mac state.
 */
package api.client;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

class HmacSigner {
    private final String algorithmName;
    private final String macAlgorithm;
    private final byte[] secretKey;
    private static byte separator = '.';

    HmacSigner(final String secret, final boolean keyIsBase64) {
        this.algorithmName = "HS256";
        this.macAlgorithm = "HmacSHA256";
        if (secret == null) {
            throw new IllegalArgumentException(
                    "The Secret cannot be null");
        }
        this.secretKey = deriveKey(secret, keyIsBase64);
    }

    /**
     * With keyIsBase64 set, the secret is decoded using Android's Base64 DEFAULT flags; otherwise
     * its UTF-8 bytes are the key. The null check is repeated because this static method can be
     * called without the constructor.
     */
    static byte[] deriveKey(final String secret, final boolean keyIsBase64) {
        if (secret == null) {
            throw new IllegalArgumentException(
                    "The Secret cannot be null");
        }
        final String key;
        if (keyIsBase64) {
            return Base64.decode(secret, Base64.DEFAULT);
        } else {
            key = secret;
        }
        return key.getBytes(StandardCharsets.UTF_8);
    }

    public String getMacAlgorithm() {
        return macAlgorithm;
    }

    public String getAlgorithmName() {
        return algorithmName;
    }

    /**
     * Feeds the header, then the separator, then the payload. Signing header "a" with payload "b"
     * therefore covers the three bytes a.b, and swapping the arguments changes the result. Lookup
     * and init exceptions are rethrown unchanged.
     */
    public byte[] sign(final byte[] headerBytes, final byte[] payloadBytes)
            throws InvalidKeyException, NoSuchAlgorithmException {
        try {
            final String algorithm = getMacAlgorithm();
            final Mac mac = Mac.getInstance(algorithm);
            final SecretKey key = new SecretKeySpec(this.secretKey, algorithm);
            mac.init(key);
            mac.update(headerBytes);
            mac.update(separator);
            return mac.doFinal(payloadBytes);
        } catch (final NoSuchAlgorithmException | InvalidKeyException e) {
            throw e;
        }
    }
}
