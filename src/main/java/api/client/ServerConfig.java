package api.client;

import javax.annotation.Nullable;

/**
 * The configuration for initializing a {@link ApiClient}.
 * Create instances with one of the {@link ServerConfig} static {@code create*} calls.
 */
public final class ServerConfig {

    /**
     * Kept as given; ApiClient trims it and adds the trailing slash.
     */
    private final String baseUrl;

    @Nullable
    private final String apiKey;
    @Nullable
    private final String clientId;

    /**
     * Only read once, when ApiClient is constructed; later token changes live in the client, not
     * here.
     */
    @Nullable
    private final String token;

    private boolean trustAllCerts;

    private ServerConfig(final String baseUrl, @Nullable final String apiKey,
                        @Nullable final String clientId,
                        @Nullable final String token,
                        final boolean trustAllCerts) {
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
        this.clientId = clientId;
        this.token = token;
        this.trustAllCerts = trustAllCerts;
    }

    /**
     * Returns a new {@link ServerConfig} instance populated with the given baseurl, apikey and
     * certificate validation.
     *
     * @param baseUrl        - server data endpoint (protocol://host/)
     * @param apiKey         - The server API key
     * @param trustAllCerts - Skips certificate validation if true
     * @return an instance
     */
    public static ServerConfig create(final String baseUrl, final String apiKey,
                                             final boolean trustAllCerts) {
        // No client ID, so device authorization calls throw IllegalStateException with this
        // config.
        return new ServerConfig(baseUrl, apiKey, null, null, trustAllCerts);
    }

    /**
     * Returns a new {@link ServerConfig} instance populated with the given baseurl, apikey,
     * client ID and certificate validation.
     *
     * @param baseUrl        - server data endpoint (protocol://host/)
     * @param apiKey         - The server API key
     * @param clientId       - The client ID used for device authorization
     * @param trustAllCerts - Skips certificate validation if true
     * @return an instance
     */
    public static ServerConfig createWithClientId(final String baseUrl, final String apiKey,
                                                  final String clientId,
                                                  final boolean trustAllCerts) {
        // The only factory that sets a client ID, which authorizeDevice, authorizeWithEvent and
        // pollDeviceToken all require.
        return new ServerConfig(baseUrl, apiKey, clientId, null, trustAllCerts);
    }

    /**
     * Returns a new {@link ServerConfig} instance populated with the given baseurl. Use when only
     * supporting public endpoints.
     *
     * @param baseUrl        - server data endpoint (protocol://host/)
     * @return an instance
     */
    public static ServerConfig createWithBaseUrl(final String baseUrl) {
        // No API key, client ID or token, and certificates are checked; loginWithPassword throws
        // IllegalStateException with this config.
        return new ServerConfig(baseUrl, null, null, null, false);
    }

    /**
     * Returns a new {@link ServerConfig} instance populated with the given baseurl,
     * API key, access token, and certificate validation.
     *
     * @param baseUrl        - server data endpoint (protocol://host/)
     * @param apiKey         - The server API key
     * @param token         - The currently valid bearer token
     * @param trustAllCerts - Skips certificate validation if true
     * @return an instance
     */
    public static ServerConfig createWithToken(final String baseUrl, final String apiKey,
                                              final String token,
                                              final boolean trustAllCerts) {
        // Seeds the client's token so authorized calls work without logging in; device
        // authorization still needs a client ID.
        return new ServerConfig(baseUrl, apiKey, null, token, trustAllCerts);
    }

    /**
     * See {@link ServerConfig#ServerConfig}.
     */
    public boolean isTrustAllCerts() {
        return trustAllCerts;
    }

    /**
     * See {@link ServerConfig#ServerConfig}.
     */
    public @Nullable String getApiKey() {
        return apiKey;
    }

    /**
     * See {@link ServerConfig#ServerConfig}.
     */
    public @Nullable String getClientId() {
        return clientId;
    }

    /**
     * See {@link ServerConfig#ServerConfig}.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * See {@link ServerConfig#ServerConfig}.
     */
    public @Nullable String getToken() {
        return token;
    }
}
