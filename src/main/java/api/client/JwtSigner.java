/*
 * Builds a compact JWT signed with HMAC. The header JSON carries the algorithm name that
 * HmacSigner reports plus typ JWT, and the payload is the constructor's string. Each part is
 * encoded with Base64Codec, and the signature covers the encoded header and payload bytes.
 */
package api.client;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

class JwtSigner {
    private final String secret;

    public JwtSigner(String secret) {
        this.secret = secret;
    }

    /**
     * The body and raw arguments only configure the HmacSigner; the JWT payload is always the
     * string given to the constructor.
     */
    public String buildJwt(String body, boolean raw) throws InvalidKeyException, NoSuchAlgorithmException {
        HmacSigner hmacSigner = new HmacSigner(body, raw);

        // Build and encode JWT header

        JsonObject header = new JsonObject()
                .put("alg", hmacSigner.getAlgorithmName()).put("typ", "JWT");

        String headerEncoded = Base64Codec.encode(header.toJson().getBytes(StandardCharsets.UTF_8), false);

        // Encode payload

        String payloadEncoded = Base64Codec.encode(secret.getBytes(StandardCharsets.UTF_8), false);

        // Sign and encode signature

        byte[] sigBytes = hmacSigner.sign(
                headerEncoded.getBytes(StandardCharsets.UTF_8),
                payloadEncoded.getBytes(StandardCharsets.UTF_8));

        String signatureEncoded = Base64Codec.encode(sigBytes, false);

        // The three encoded parts are joined with dots as header.payload.signature.
        return String.format("%s.%s.%s", headerEncoded, payloadEncoded, signatureEncoded);
    }
}
