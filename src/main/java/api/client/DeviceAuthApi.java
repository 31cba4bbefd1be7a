/*
 * Runs the device authorization flow over form-encoded POSTs. requestDeviceCode or
 * requestDeviceCodeNoEvent asks for a device code and stores it on the ApiClient. pollToken then
 * sends that stored code to the token endpoint and, on success, writes the access token back into
 * the client, which notifies its listeners. The build helpers and postForm create the requests,
 * and the parse helpers turn JSON replies into response objects or errors. A device code must be
 * stored before pollToken, because buildTokenRequest reads it from the client rather than taking
 * it as an argument.
 */
package api.client;

import app.model2.OsInfo;
import lombok.SneakyThrows;

final class DeviceAuthApi {
    /**
     * Whitespace runs in the device name become single underscores, so "My  Phone X" becomes
     * "My_Phone_X" and stays one entry in the space-separated scope. The OsInfo version is sent as
     * the device_id.
     */
    private static okhttp3.Request buildAuthorizationRequest(final ApiClient client,
                                                                final String clientId,
                                                                final String roleType,
                                                                final String eventId,
                                                                final OsInfo osInfo) {

        String deviceName = osInfo.getName();
        deviceName = deviceName.replaceAll("\\s+", "_");

        String deviceId = osInfo.getVersion();

        return postForm(client,
                "api/v1/device/authorization/code",
                String.format("client_id=%s&scope=role:%s device_id:%s device_name:%s event_identifier:%s",
                        clientId, roleType, deviceId, deviceName, eventId));
    }

    /**
     * Same request as buildAuthorizationRequest, with the event_identifier entry left out of the
     * scope.
     */
    private static okhttp3.Request buildAuthorizationRequestNoEvent(final ApiClient client,
                                                           final String clientId,
                                                           final String roleType,
                                                           final OsInfo osInfo) {

        String deviceName = osInfo.getName();
        deviceName = deviceName.replaceAll("\\s+", "_");

        String deviceId = osInfo.getVersion();

        return postForm(client, "api/v1/device/authorization/code",
                String.format("client_id=%s&scope=role:%s device_id:%s device_name:%s",
                        clientId, roleType, deviceId, deviceName));
    }

    /**
     * device_code, user_code, verification_uri and expires_in are required, and
     * verification_uri_complete stays null when absent. A missing required field or malformed JSON
     * becomes ApiException2 with status -1.
     */
    private static DeviceCodeResponse parseDeviceCode(final String jsonContent)
            throws ApiException2 {
        try {
            org.json.JSONObject json = new org.json.JSONObject(jsonContent);
            String deviceCode = json.getString("device_code");
            String userCode = json.getString("user_code");
            String verificationUri = json.getString("verification_uri");
            String verificationUriComplete = null;
            if (json.has("verification_uri_complete")) {
                verificationUriComplete = json.getString("verification_uri_complete");
            }

            long expiresIn = json.getLong("expires_in");

            // default to 5 when the field is absent
            int devicePollIntervalSeconds = 5;
            if (json.has("interval")) {
                devicePollIntervalSeconds = json.getInt("interval");
            }

            return new DeviceCodeResponse(deviceCode, userCode, verificationUri, verificationUriComplete, expiresIn,
                    devicePollIntervalSeconds);
        } catch (org.json.JSONException e) {
            throw new ApiException2("Invalid response body, expecting valid authorization response JSON", -1);
        }
    }

    /**
     * Reads error and error_description from a 400 reply. Both are required; otherwise
     * ApiException2 with -1 is thrown instead.
     */
    private static DeviceAuthException parseError(final String jsonContent)
            throws ApiException2 {
        try {
            org.json.JSONObject json = new org.json.JSONObject(jsonContent);
            String error = json.getString("error");
            String errorDescription = json.getString("error_description");
            return new DeviceAuthException(error, errorDescription);
        } catch (org.json.JSONException e) {
            throw new ApiException2("Invalid response body, expecting valid authorization response JSON", -1);
        }
    }

    /**
     * Builds a POST without any bearer header and sends the params string as the body exactly as
     * given. The endpoint is appended to the base URL, whose trailing slash is guaranteed.
     */
    private static okhttp3.Request postForm(ApiClient client, final String endpoint, final String params) {
        okhttp3.Headers.Builder formHeaders = HttpHeaders.contentHeaders(
                "application/x-www-form-urlencoded", (String) null);
        okhttp3.MediaType formMediaType =  okhttp3.MediaType.parse(
                "application/x-www-form-urlencoded");
        okhttp3.RequestBody bodyBuilder = okhttp3.RequestBody.create(formMediaType, params);
        return new okhttp3.Request.Builder().url(client.getBaseUrl() + endpoint)
                        .headers(formHeaders.build())
                        .post(bodyBuilder)
                        .build();
    }

    /**
     * Takes the device code from the client's stored state at build time, so a prior device code
     * request must have stored it.
     */
    private static okhttp3.Request buildTokenRequest(
                                               ApiClient client, final String clientId) {

        final String grantType = "urn:ietf:params:oauth:grant-type:device_code";
        return postForm(client, "api/v1/device/authorization/token",
                String.format("grant_type=%s&device_code=%s&client_id=%s",
                        grantType, client.getDeviceCode(), clientId));
    }

    /**
     * All six fields are required, quadania_status included, and any missing one raises
     * ApiException2 with -1. The PollResponse constructor takes the refresh token first.
     */
    private static PollResponse parseToken(final String jsonContent)
            throws ApiException2 {
        try {
            final org.json.JSONObject json = new org.json.JSONObject(jsonContent);
            final String authToken = json.getString("access_token");
            final String tokenType = json.getString("token_type");
            final long expiresIn = json.getLong("expires_in");
            final String refreshToken = json.getString("refresh_token");
            final String scope = json.getString("scope");
            final String quadaniaStatus = json.getString("quadania_status");
            return new PollResponse(
                    refreshToken,
                    authToken, tokenType, expiresIn, scope, quadaniaStatus);
        } catch (org.json.JSONException e) {
            throw new ApiException2("Invalid response body, expecting valid authorization response JSON", -1);
        }
    }

    /**
     * See {@link ApiClient#authorizeWithEvent}
     */
    @SneakyThrows
    static DeviceCodeResponse requestDeviceCode(final okhttp3.OkHttpClient httpClient, final ApiClient client, final String clientId, final String roleType, final String eventId, final OsInfo osInfo) throws ApiException, ApiException2 {

        // @SneakyThrows lets an IOException from execute() escape undeclared.
        okhttp3.Response response = httpClient.newCall(
                buildAuthorizationRequest(client, clientId, roleType, eventId, osInfo)).execute();
        String stringBody = null;
        try {
            // Only ApiException, a 401 reply, clears the stored device code; ApiException2 for
            // other statuses propagates and leaves the previous code in place.
            stringBody = ApiClient.checkResponse(response, true);
        } catch (ApiException exception) {
            client.setDeviceCode(null);
            throw exception;
        }
        DeviceCodeResponse code = parseDeviceCode(stringBody);
        // Storing the code here is what lets pollToken build its token request later.
        client.setDeviceCode(code.getDeviceCode());
        return code;
    }

    @SneakyThrows
    static DeviceCodeResponse requestDeviceCodeNoEvent(final okhttp3.OkHttpClient httpClient, final ApiClient client, final String clientId, final String roleType, final OsInfo osInfo) throws ApiException, ApiException2 {

        okhttp3.Response response = httpClient.newCall(
                buildAuthorizationRequestNoEvent(client, clientId, roleType, osInfo)).execute();
        String stringBody = null;
        try {
            stringBody = ApiClient.checkResponse(response, true);
        } catch (ApiException exception) {
            client.setDeviceCode(null);
            throw exception;
        }
        DeviceCodeResponse code = parseDeviceCode(stringBody);
        client.setDeviceCode(code.getDeviceCode());
        return code;
    }

    @SneakyThrows
    static PollResponse pollToken(final okhttp3.OkHttpClient httpClient, final ApiClient client, final String clientId) throws ApiException, ApiException2 {
        okhttp3.Response response = httpClient.newCall(buildTokenRequest(client, clientId)).execute();
        // A 400 is handled before checkResponse: its JSON body becomes an unchecked
        // DeviceAuthException carrying the server's error code. Without this branch, checkResponse
        // would report it as ApiException2 with code 400.
        if (response.code() == 400) {
            DeviceAuthException exception = parseError(response.body().string());
            throw exception;
        }
        String stringBody = null;
        try {
            stringBody = ApiClient.checkResponse(response, true);
        } catch (ApiException exception) {
            client.setDeviceCode(null);
            throw exception;
        }
        PollResponse tokenPairResponse = parseToken(stringBody);

        // Goes through ApiClient.setAccessToken, so the connected state is recomputed and
        // listeners hear of the new token; the device code stays stored.
        client.setAccessToken(tokenPairResponse.getAccessToken());

        return tokenPairResponse;
    }
}
