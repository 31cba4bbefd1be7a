package api.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.oscar.ServiceAdapter;

/**
 * The kit sign-in of a join: the kit's service sends its user token in an HS256 JWT
 * signed with the Base64 of the kit password.
 */
@RunWith(RobolectricTestRunner.class)
public class KitJoinJwtTest {

    @Test
    public void joinSendsTheKitTokenInASignedJwt() throws Exception {
        try (MockWebServer kit = new MockWebServer()) {
            // Only one reply is queued, so the join must make exactly one request to the kit.
            kit.enqueue(new MockResponse().setBody("{\"refresh_token\":\"kit-refresh-1\"}"));
            kit.start();
            ServiceAdapter service = new ServiceAdapter(new ApiClient(ServerConfig.createWithBaseUrl(kit.url("/").toString())), true);

            String refreshToken = service.requestJoin(new Credentials("kit-user-token", "kit-pass>?")).blockingGet().getAccessToken();

            assertEquals("kit-refresh-1", refreshToken);
            RecordedRequest request = kit.takeRequest();
            assertEquals("POST /api/v1/auth/token HTTP/1.1", request.getRequestLine());
            // The token travels only in the Authorization header, with an empty body.
            assertEquals(0, request.getBodySize());
            String authorization = request.getHeader("Authorization");
            // The -1 limit keeps a trailing empty part, so an empty signature still counts as the
            // third part.
            String[] parts = authorization.substring("Bearer ".length()).split("\\.", -1);
            assertEquals(3, parts.length);
            Base64.Decoder url = Base64.getUrlDecoder();
            JSONObject header = new JSONObject(new String(url.decode(parts[0]), StandardCharsets.UTF_8));
            assertEquals("HS256", header.getString("alg"));
            assertEquals("JWT", header.getString("typ"));
            JSONObject payload = new JSONObject(new String(url.decode(parts[1]), StandardCharsets.UTF_8));
            assertEquals("kit-user-token", payload.getJSONObject("user").getString("auth_token"));
            Mac mac = Mac.getInstance("HmacSHA256");
            // The HMAC key is the UTF-8 bytes of the password's Base64 text, not the password
            // bytes. That text holds a '+', so the URL-safe alphabet would give a different key.
            byte[] key = Base64.getEncoder().encodeToString("kit-pass>?".getBytes(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            assertArrayEquals(expected, url.decode(parts[2]));
        }
    }

    @Test
    public void aSignerGivenABase64SecretSignsWithTheDecodedKey() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Here the expected key is the raw password bytes, since the signer given true decodes the
        // Base64 secret.
        mac.init(new SecretKeySpec("kit-pass>?".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = mac.doFinal("header.payload".getBytes(StandardCharsets.UTF_8));
        String secret = Base64.getEncoder().encodeToString("kit-pass>?".getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(expected, new HmacSigner(secret, true).sign(
                "header".getBytes(StandardCharsets.UTF_8), "payload".getBytes(StandardCharsets.UTF_8)));
    }
}
