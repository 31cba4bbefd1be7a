package api.client;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nullable;

import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import app.model2.OsInfo;
import org.json.JSONException;
import org.json.JSONObject;
import lombok.SneakyThrows;

/**
 * Sends authentication and token-refresh requests. Every call that the server rejects clears the
 * client's access token before rethrowing.
 */
final class AuthApi {
    /**
     * A relative path that is appended to the client's base URL, so the base URL must end with a
     * slash.
     */
    private static String authTokenPath = "api/v1/auth/token";

    /**
     * Submit OTP code.
     *
     * @param client  Authenticated API client
     * @param code    OTP code
     * @param otpPath URL of the OTP endpoint
     * @return Authentication response
     * @throws ApiException  Server rejected the request
     * @throws ApiException2 Server response is malformed
     */
    @SneakyThrows
    static AuthResponse submitOtpCode(OkHttpClient messageBuffer, ApiClient client, String code, String otpPath)
            throws ApiException, ApiException2 {
        // Make an authenticated request

        Response response = messageBuffer.newCall(buildOtpRequest(client, code, otpPath)).execute();

        // Throws if the server rejected the request

        String responseBody;

        // A reply the server accepted but that cannot be parsed throws ApiException2 and leaves
        // the token unchanged.
        try {
            // Clearing the token on rejection leaves no stale credential behind. The exception is
            // still thrown to the caller.
            responseBody = ApiClient.checkResponse(response, true);
        } catch (ApiException e) {
            client.setAccessToken(null);

            throw e;
        }

        // Parse JSON response

        AuthResponse authResponse = parseAuthResponse(responseBody);

        // Update invariant state

        client.setAuthEnabled(authResponse.requiresOtp());

        // Accept and set the new token

        client.updateAccessToken(authResponse.getMessage(), true);

        return authResponse;
    }

    /**
     * Log in with the password grant.
     *
     * @param client      System-configured API client
     * @param credentials Login credentials
     * @param userParams  User account parameters
     * @return Authentication response
     * @throws ApiException  Unable to authenticate using these credentials
     * @throws ApiException2 We were unable to parse or process the response
     */
    @SneakyThrows
    static AuthResponse login(OkHttpClient messageBuffer, ApiClient client, String credentials,
                              TokenPair userParams, OsInfo osInfo,
                              @Nullable String callsign)
            throws ApiException, ApiException2 {
        // Make the request and parse response

        Response response = messageBuffer.newCall(
                buildLoginRequest(client, credentials, userParams, osInfo, callsign)).execute();

        // Throws if the server rejected the request

        String responseBody;

        // Same rejection handling as submitOtpCode. The email is saved only after the reply
        // parses.
        try {
            responseBody = ApiClient.checkResponse(response, true);
        } catch (ApiException e) {
            client.setAccessToken(null);

            throw e;
        }

        // Parse JSON response

        AuthResponse authResponse = parseAuthResponse(responseBody);

        // Save the user's email

        client.setSessionState(userParams.getKey());

        // Update invariant state

        client.setAuthEnabled(authResponse.requiresOtp());

        // Accept and set the new token

        client.updateAccessToken(authResponse.getMessage(), true);

        return authResponse;
    }

    /**
     * Log in with an auth token and a signed JWT.
     *
     * @param client      System-configured API client
     * @param credentials Login credentials
     * @return Authentication response
     * @throws ApiException  Unable to authenticate using these credentials
     * @throws ApiException2 We were unable to parse or process the response
     */
    @SneakyThrows
    static AuthResponse authenticateWithToken(OkHttpClient messageBuffer, ApiClient client, Credentials credentials)
            throws ApiException, ApiException2 {
        // Make the request and parse response

        Response response = messageBuffer.newCall(
                buildTokenRequest(client, credentials)).execute();

        // Throws if the server rejected the request

        String responseBody;

        // Same rejection handling as the other login paths.
        try {
            responseBody = ApiClient.checkResponse(response, true);
        } catch (ApiException e) {
            client.setAccessToken(null);

            throw e;
        }

        // Parse JSON response

        AuthResponse authResponse = parseAuthResponse(responseBody);

        // Update invariant state

        client.setAuthEnabled(authResponse.requiresOtp());

        // Accept and set the new token

        client.updateAccessToken(authResponse.getMessage(), true);

        return authResponse;
    }

    /**
     * Build login request with Basic authorization and the user's
     * email, password and device claims.
     *
     * @param client      API client with system-specific configuration
     * @param credentials Credentials sent Base64-encoded in the Basic header
     * @param userParams  User-supplied email and password
     * @return Prepared request ready to be submitted
     */
    private static Request buildLoginRequest(
            ApiClient client, String credentials, TokenPair userParams, OsInfo osInfo,
            @Nullable String callsign) {
        // Encode the main content and build a complete request

        String credentialsEncoded = Base64Codec.encode(credentials.getBytes());

        // The login request carries Basic credentials. The JSON body also repeats the email and
        // password under "user".
        Headers.Builder headerBuilder = HttpHeaders.authHeaders(null);

        headerBuilder.add("Authorization", "Basic " + credentialsEncoded);

        // Body shape is {"grant_type":"password","user":{...},"claims":{...}}. The order is fixed
        // by the order of the add calls.
        JsonObject main = new JsonObject()
                .put("grant_type", "password")
                .add(new JsonNestedEntry("user", new JsonObject()
                        .put("email", userParams.getKey())
                        .put("password", userParams.getValue())));

        JsonObject claims = new JsonObject().put("device_name", osInfo.getName());

        // Optional claims are omitted entirely rather than sent as null.
        if (callsign != null) {
            claims.put("callsign", callsign);
        }

        // getVersion is sent under the key "device_id".
        if (osInfo.getVersion() != null) {
            claims.put("device_id", osInfo.getVersion());
        }

        main.add(new JsonNestedEntry("claims", claims));

        return new Request.Builder()
                .url(client.getBaseUrl() + authTokenPath)
                .headers(headerBuilder.build())
                .post(RequestBody.create(ApiClient.jsonMediaType, main.toJson()))
                .build();
    }

    /**
     * Build token request carrying the user's auth token in a signed JWT.
     *
     * @param client API client with system-specific configuration
     * @return Prepared request ready to be submitted
     */
    private static Request buildTokenRequest(ApiClient client, Credentials credentials) {
        // The auth token is read from the username field of the credentials.
        JsonObject main = new JsonObject()
                .putObject("user", new JsonObject().put("auth_token", credentials.getUsername()));

        return buildSignedRequest(client, credentials, main.toJson());
    }

    /**
     * Build token request with signed authentication JWT.
     *
     * @param client      System-configured API client
     * @param credentials Client user's credentials
     * @param main        JSON body
     * @return HTTP request to submit
     */
    private static Request buildSignedRequest(ApiClient client, Credentials credentials, String main) {
        // The password is Base64 encoded before it is handed to JwtSigner.
        String passwordEncoded = Base64Codec.encode(
                credentials.getPassword().getBytes(StandardCharsets.UTF_8));

        String signature;

        try {
            // The JSON body is passed into the signer's constructor and the encoded password into
            // buildJwt. The request body itself is sent empty.
            JwtSigner jwtSigner = new JwtSigner(main);

            signature = jwtSigner.buildJwt(passwordEncoded, false);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            // The checked failures are wrapped in an unchecked exception, so callers see no
            // ApiException for them.
            throw new RuntimeException("Unable to sign authentication request, no algorithm or invalid key");
        }

        Headers.Builder headerBuilder = HttpHeaders.authHeaders(null);

        headerBuilder.add("Authorization", "Bearer " + signature);

        return new Request.Builder()
                .url(client.getBaseUrl() + authTokenPath)
                .headers(headerBuilder.build())
                .post(RequestBody.create(ApiClient.jsonMediaType, ""))
                .build();
    }

    /**
     * Transform HTTP JSON response into auth response.
     *
     * @param responseBody JSON response
     * @return Parsed auth response
     * @throws ApiException2 Invalid JSON
     */
    private static AuthResponse parseAuthResponse(String responseBody) throws ApiException2 {
        try {
            JSONObject jsonParser = new JSONObject(responseBody);

            String refreshToken = jsonParser.getString("refresh_token");

            // requires_otp_code counts as true only when the key is present and its value is true.
            // A missing key means no OTP.
            boolean requiresOtp = jsonParser.has("requires_otp_code") &&
                    jsonParser.getBoolean("requires_otp_code");

            // The OTP URL is read only when OTP is required, so it is null otherwise even if the
            // server sends one.
            String otpCodeUrl = requiresOtp && jsonParser.has("otp_code_url") ?
                    jsonParser.getString("otp_code_url") : null;

            String quadaniaStatus = jsonParser.has("quadania_status") ?
                    jsonParser.getString("quadania_status") : null;

            return new AuthResponse(refreshToken, requiresOtp, otpCodeUrl, quadaniaStatus);
        } catch (JSONException e) {
            // The -1 passed here is the value the ApiException2 carries when there is no HTTP
            // status to report.
            throw new ApiException2("Invalid response body, expecting valid authentication response JSON", -1);
        }
    }

    /**
     * Create 2nd factor authentication request.
     *
     * @param client  System-configured HTTP client
     * @param otpCode OTP code
     * @param otpPath URL of the 2FA endpoint
     * @return HTTP request prepared for submission
     * @throws ApiException Client could not construct the authorized request
     */
    private static Request buildOtpRequest(ApiClient client,
                                       String otpCode,
                                       String otpPath) throws ApiException {
        // The OTP request is sent with the client's existing authorization.
        String body = new JsonObject().put("otp_code", otpCode).toJson();

        return ApiClient
                .authorizedRequestBuilder(client, null)
                .url(otpPath)
                .post(RequestBody.create(ApiClient.jsonMediaType, body))
                .build();
    }

    /**
     * Refresh access token.
     *
     * @param messageBuffer HTTP client
     * @param client        System-configured client
     * @return New access token
     * @throws ApiException  Server rejected the request
     * @throws ApiException2 Server response is malformed
     */
    @SneakyThrows
    static String refresh(OkHttpClient messageBuffer, ApiClient client) throws ApiException, ApiException2 {
        // Exchanges the current authorization for a new token, using an empty JSON body.
        Request request = ApiClient
                .authorizedRequestBuilder(client, "api/v1/refresh/token")
                .post(RequestBody.create(ApiClient.jsonMediaType, ""))
                .build();

        // Make an authenticated request

        Response response = messageBuffer.newCall(request).execute();

        // Throws if the server rejected the request

        String responseBody;

        try {
            responseBody = ApiClient.checkResponse(response, true);
        } catch (ApiException e) {
            client.setAccessToken(null);

            throw e;
        }

        // Accept the new token

        String refreshToken = parseRefreshToken(responseBody);

        // Stores whatever parseRefreshToken returned, which may be null.
        client.setAccessToken(refreshToken);

        return refreshToken;
    }

    /**
     * The name ApiClient.refreshToken calls refresh by.
     */
    static String refreshToken(OkHttpClient messageBuffer, ApiClient client) throws ApiException, ApiException2 {
        return refresh(messageBuffer, client);
    }

    /**
     * Parse refresh token from JSON body.
     *
     * @param responseBody JSON response
     * @return Refresh token
     * @throws ApiException2 Invalid JSON
     */
    @Nullable
    private static String parseRefreshToken(String responseBody) throws ApiException2 {
        try {
            JSONObject jsonParser = new JSONObject(responseBody);

            return jsonParser.getString("refresh_token");
        } catch (JSONException e) {
            throw new ApiException2("Invalid response body, expecting valid authentication response JSON", -1);
        }
    }

    /**
     * Parse quadania status from JSON body.
     *
     * @param responseBody JSON response
     * @return Quadania status
     * @throws ApiException2 Invalid JSON
     */
    @Nullable
    private static String parseQuadaniaStatus(String responseBody) throws ApiException2 {
        try {
            JSONObject jsonParser = new JSONObject(responseBody);

            return jsonParser.getString("quadania_status");
        } catch (JSONException e) {
            throw new ApiException2("Invalid response body, expecting valid authentication response JSON", -1);
        }
    }

    /**
     * Same as refresh, but returns the quadania status and not the token.
     */
    @SneakyThrows
    static String refreshAndGetStatus(OkHttpClient messageBuffer, ApiClient client) throws ApiException, ApiException2 {
        Request request = ApiClient
                .authorizedRequestBuilder(client, "api/v1/refresh/token")
                .post(RequestBody.create(ApiClient.jsonMediaType, ""))
                .build();

        // Make an authenticated request
        Response response = messageBuffer.newCall(request).execute();

        // Throws if the server rejected the request
        String responseBody;

        try {
            responseBody = ApiClient.checkResponse(response, true);
        } catch (ApiException e) {
            client.setAccessToken(null);

            throw e;
        }

        // Accept the new token
        String refreshToken = parseRefreshToken(responseBody);
        // Both fields are parsed before the token is stored, so a malformed body leaves the old
        // token in place.
        String status = parseQuadaniaStatus(responseBody);
        client.setAccessToken(refreshToken);

        return status;
    }
}
