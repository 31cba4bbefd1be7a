package api.client;

import app.model2.OsInfo;

final class DeviceAuthApi {
    private static d6.y_2 buildAuthorizationRequest(final ApiClient client,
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

    private static d6.y_2 buildAuthorizationRequestNoEvent(final ApiClient client,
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

    private static DeviceCodeResponse parseDeviceCode(final String jsonContent)
            throws ApiException2 {
        try {
            p6.c_2 json = new p6.c_2(jsonContent);
            String deviceCode = json.k("device_code");
            String userCode = json.k("user_code");
            String verificationUri = json.k("verification_uri");
            String verificationUriComplete = null;
            if (json.l("verification_uri_complete")) {
                verificationUriComplete = json.k("verification_uri_complete");
            }

            long expiresIn = json.j("expires_in");

            // default to 5 when the field is absent
            int devicePollIntervalSeconds = 5;
            if (json.l("interval")) {
                devicePollIntervalSeconds = json.f("interval");
            }

            return new DeviceCodeResponse(deviceCode, userCode, verificationUri, verificationUriComplete, expiresIn,
                    devicePollIntervalSeconds);
        } catch (p6.b_2 e) {
            throw new ApiException2("Invalid response body, expecting valid authorization response JSON", -1);
        }
    }

    private static DeviceAuthException parseError(final String jsonContent)
            throws ApiException2 {
        try {
            p6.c_2 json = new p6.c_2(jsonContent);
            String error = json.k("error");
            String errorDescription = json.k("error_description");
            return new DeviceAuthException(error, errorDescription);
        } catch (p6.b_2 e) {
            throw new ApiException2("Invalid response body, expecting valid authorization response JSON", -1);
        }
    }

    private static d6.y_2 postForm(ApiClient client, final String endpoint, final String params) {
        d6.q_2.a_2 formHeaders = HttpHeaders.contentHeaders(
                "application/x-www-form-urlencoded", (String) null);
        d6.t_2 formMediaType =  d6.t_2.d(
                "application/x-www-form-urlencoded");
        d6.z_2 bodyBuilder = d6.z_2.d(formMediaType, params);
        return new d6.y_2.a_2().m(client.getBaseUrl() + endpoint)
                        .f(formHeaders.d())
                        .i(bodyBuilder)
                        .a();
    }

    private static d6.y_2 buildTokenRequest(
                                               ApiClient client, final String clientId) {

        final String grantType = "urn:ietf:params:oauth:grant-type:device_code";
        return postForm(client, "api/v1/device/authorization/token",
                String.format("grant_type=%s&device_code=%s&client_id=%s",
                        grantType, client.getDeviceCode(), clientId));
    }

    private static PollResponse parseToken(final String jsonContent)
            throws ApiException2 {
        try {
            final p6.c_2 json = new p6.c_2(jsonContent);
            final String authToken = json.k("access_token");
            final String tokenType = json.k("token_type");
            final long expiresIn = json.j("expires_in");
            final String refreshToken = json.k("refresh_token");
            final String scope = json.k("scope");
            final String quadaniaStatus = json.k("quadania_status");
            return new PollResponse(
                    refreshToken,
                    authToken, tokenType, expiresIn, scope, quadaniaStatus);
        } catch (p6.b_2 e) {
            throw new ApiException2("Invalid response body, expecting valid authorization response JSON", -1);
        }
    }

    /**
     * See {@link ApiClient#authorizeWithEvent}
     */
    static DeviceCodeResponse requestDeviceCode(final d6.v_2 httpClient, final ApiClient client, final String clientId, final String roleType, final String eventId, final OsInfo osInfo) throws ApiException, ApiException2 {

        d6.a0_2 response = httpClient.u(
                buildAuthorizationRequest(client, clientId, roleType, eventId, osInfo)).d();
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

    static DeviceCodeResponse requestDeviceCodeNoEvent(final d6.v_2 httpClient, final ApiClient client, final String clientId, final String roleType, final OsInfo osInfo) throws ApiException, ApiException2 {

        d6.a0_2 response = httpClient.u(
                buildAuthorizationRequestNoEvent(client, clientId, roleType, osInfo)).d();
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

    static PollResponse pollToken(final d6.v_2 httpClient, final ApiClient client, final String clientId) throws ApiException, ApiException2 {
        d6.a0_2 response = httpClient.u(buildTokenRequest(client, clientId)).d();
        if (response.g() == 400) {
            DeviceAuthException exception = parseError(response.d().B());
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

        client.setAccessToken(tokenPairResponse.getAccessToken());

        return tokenPairResponse;
    }
}
