/*
 * Holds one server connection's configuration, a shared OkHttp client and the auth state: the
 * access token, the device code and the session state, each in an atomic reference. Each public
 * call passes the HTTP client and this instance to a static helper class in this package. The
 * helpers read the token through authorizedRequestBuilder and write results back through
 * setAccessToken or setDeviceCode. Every token update recomputes the connected state, and
 * registered AuthListeners are told about connect and disconnect transitions and about token
 * changes. The constructor applies the configured token before any listener can be registered.
 */
package api.client;

import app.model2.AccessToken;
import app.model2.Config;
import app.model2.Connection;
import app.model2.OsInfo;
import app.model2.Session;
import app.model2.Slot;
import java.io.File;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import lombok.SneakyThrows;

/**
 * The primary API class for interacting with the server. Provides access to the following features:
 *
 * <ul>
 *     <li>User authentication with listener support for authentication changes</li>
 *     <li>Device authorization with device codes</li>
 *     <li>Mission package listing and upload with optional upload progress</li>
 *     <li>Fetching flyaway kits, groups and the profile</li>
 * </ul>
 */
public final class ApiClient {
    /**
     * Package-private, so other classes in this package can reuse the same JSON media type.
     */
    static final okhttp3.MediaType jsonMediaType =
            okhttp3.MediaType.parse("application/json; charset=utf-8");
    /**
     * When true, isConnected reports false even with a token stored; only updateConnectedState
     * reads it, so a change takes effect at the next token update.
     */
    private volatile boolean authEnabled = false;
    /**
     * Last value computed by updateConnectedState; setConnected compares against it so that
     * listeners hear only transitions.
     */
    private boolean connected = false;
    private AtomicReference<String> sessionState = new AtomicReference(null);
    /**
     * Read directly by authorizedRequestBuilder; null means no user is authenticated and makes
     * every authorized request fail.
     */
    AtomicReference<String> accessToken = new AtomicReference<String>(null);
    /**
     * Device code from the last successful device authorization request; pollDeviceToken requires
     * it and the token request sends it.
     */
    AtomicReference<String> deviceCode = new AtomicReference<>(null);
    /**
     * Copy-on-write, so a listener may add or remove listeners from inside a callback without
     * breaking the loops that iterate this list.
     */
    private final List<AuthListener> listeners = new CopyOnWriteArrayList<AuthListener>();

    /**
     * Fires onDisconnected on a true-to-false change and onConnected on a false-to-true change;
     * setting the same value again notifies nobody.
     */
    private void setConnected(boolean connected) {
        final boolean oldConnected = this.connected;
        this.connected = connected;
        if (oldConnected && !connected) {
            for (AuthListener authListener : this.listeners) {
                authListener.onDisconnected();
            }
        } else if (!oldConnected && connected) {
            for (AuthListener authListener : this.listeners) {
                authListener.onConnected();
            }
        }
    }

    private final ServerConfig config;
    private final String baseUrl;

    private okhttp3.OkHttpClient httpClient;

    /**
     * The listener list is still empty here, so applying the configured token sets connected to
     * true for a non-null token without any callbacks. The HTTP client is built last.
     */
    public ApiClient(final ServerConfig config) {
        this.config = config;
        final String url = config.getBaseUrl().trim();
        this.baseUrl = url.endsWith("/") ? url : url + "/";
        updateAccessToken(config.getToken(), true);
        this.httpClient = buildHttpClient(this.config);
    }

    private okhttp3.OkHttpClient buildHttpClient(final ServerConfig config) {
        // Connect, write and read each time out after 20 seconds. A pool of zero idle connections
        // means a finished connection is not kept for reuse. The 20-second ping applies to HTTP/2
        // and web socket connections.
        okhttp3.OkHttpClient.Builder builder =
                new okhttp3.OkHttpClient
                        .Builder()
                        .connectTimeout(20, TimeUnit.SECONDS)
                        .writeTimeout(20, TimeUnit.SECONDS)
                        .readTimeout(20, TimeUnit.SECONDS)
                        .connectionPool(new okhttp3.ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                        .retryOnConnectionFailure(true)
                        .pingInterval(20, TimeUnit.SECONDS);
        if (config.isTrustAllCerts()) {
            SSLContext sslContext = null;
            TrustAllManager trustManager = new TrustAllManager();
            try {
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, new TrustManager[] {trustManager}, null);
            } catch (NoSuchAlgorithmException | KeyManagementException e) {
                throw new RuntimeException("SSL Unknown?", e);
            }
            SSLSocketFactory sslSocketFactory =
                    sslContext.getSocketFactory();
            AllowAllHostnameVerifier allPermissiveHostNameVerifier =
                    new AllowAllHostnameVerifier();

            builder.sslSocketFactory(sslSocketFactory, trustManager)
                    .hostnameVerifier(allPermissiveHostNameVerifier);
        }
        return builder.build();
    }

    /**
     * Throws before building anything when no token is stored. With a null endpoint the URL is
     * left unset, and the caller must set one before build(), as the mission package upload does
     * with its query parameters.
     */
    static okhttp3.Request.Builder authorizedRequestBuilder(final ApiClient client, final @Nullable String endpoint) throws ApiException {

        String token = client.accessToken.get();
        if (token == null) {
            throw new ApiException("User not authenticated");
        }

        okhttp3.Headers headers = HttpHeaders.authHeaders(token).build();

        okhttp3.Request.Builder maybeUrl =
                new okhttp3.Request.Builder().headers(headers);
        if (endpoint != null) {
            maybeUrl.url(client.getBaseUrl() + endpoint);
        }
        return maybeUrl;
    }

    @Nullable
    @SneakyThrows
    static String checkResponse(final okhttp3.Response response, final boolean requiresBody) throws ApiException, ApiException2 {

        String stringBody = null;
        if (response.code() == 401) {
            throw new ApiException("User not authenticated. Possible expired token being used or invalid username/password");
        } else if (response.code() != 200) {
            throw new ApiException2("Unsuccessful request",
                    response.code());
        }
        if (requiresBody) {
            okhttp3.ResponseBody responseBody = response.body();
            if (responseBody == null) {
                throw new ApiException2("Unexpected return type (empty body in response)", -1);
            } else {
                stringBody = responseBody.string();
                return stringBody;
            }
        }
        return stringBody;
    }

    /**
     * Connected means a token is stored and authEnabled is false; for example, a stored token with
     * authEnabled true yields disconnected.
     */
    private void updateConnectedState() {
        setConnected(accessToken.get() != null && !authEnabled);
    }

    /**
     * Unregisters the provided {@link AuthListener}
     *
     * @param authListener - the listener to unregister
     */
    public void removeListener(final AuthListener authListener) {
        listeners.remove(authListener);
    }

    void setSessionState(@Nullable final String state) {
        sessionState.set(state);
    }

    /**
     * Stores the devicecode for the current login attempt
     *
     * @param deviceCode - the device code to use
     */
    public void setDeviceCode(@Nullable final String deviceCode) {
        // The previous value returned by getAndSet is discarded, so this is a plain replace.
        this.deviceCode.getAndSet(deviceCode);
    }

    /**
     * Does not recompute the connected state; the new flag is seen at the next token update that
     * triggers it.
     */
    void setAuthEnabled(boolean authEnabled) {
        this.authEnabled = authEnabled;
    }

    void setAccessToken(@Nullable final String accessToken) {
        updateAccessToken(accessToken, true);
    }

    /**
     * Swaps the token atomically. When trigger is true it recomputes the connected state first, so
     * onConnected or onDisconnected fire before onTokenChanged. That recomputation runs even when
     * the token is unchanged. onTokenChanged fires only on a real change: null to null and "a" to
     * "a" are silent, while "a" to null reports null and null to "a" reports "a".
     */
    void updateAccessToken(@Nullable final String accessToken, final boolean trigger) {
        final String oldToken = this.accessToken.getAndSet(accessToken);
        if (trigger) {
            updateConnectedState();
        }
        // if both old and new are null, ignore
        if (oldToken == null && accessToken == null) {
            return;
        }
        // if oldToken was set and unchanged, ignore
        if (oldToken != null && oldToken.equals(accessToken)) {
            return;
        }

        for (AuthListener listener : listeners) {
            listener.onTokenChanged(accessToken);
        }
    }

    public String refreshToken() throws ApiException, ApiException2 {
        return AuthApi.refreshToken(httpClient, this);
    }

    /**
     * @param file              the file to upload
     * @param filename          an optional filename which needn't match the file itself
     * @param uploadOptions     see {@link UploadOptions}
     * @param progressListener  an optional callback to receive upload updates
     */
    public ConnectResult uploadMissionPackage(final File file, @Nullable final String filename,
                               @Nullable final UploadOptions uploadOptions,
                               @Nullable final ValueSink progressListener) {
        // Declares no checked exceptions, yet failures, checked ones included, propagate from
        // MissionPackageApi as thrown.
        return MissionPackageApi.uploadMissionPackage(httpClient, this, file, filename, uploadOptions, progressListener);
    }

    /**
     * Register a listener to receive authentication changes (disconnect, connect, token update)
     *
     * @param authUpdateListener - the listener to register
     */
    public void addListener(final AuthListener authUpdateListener) {
        listeners.add(authUpdateListener);
    }

    public boolean isTrustAllCerts() {
        return config.isTrustAllCerts();
    }

    public AuthResponse submitOtpCode(final String code, final String otpPath) throws ApiException, ApiException2 {
        return AuthApi.submitOtpCode(httpClient, this, code, otpPath);
    }

    /**
     * Clears the current token and session state, then authenticates with the given credentials.
     *
     * @param credentials the credentials to authenticate with
     */
    public AuthResponse loginWithCredentials(final Credentials credentials) throws ApiException, ApiException2 {
        // Clearing first fires onDisconnected if the client was connected, and
        // onTokenChanged(null) if a token was set, before any network call.
        updateAccessToken(null, true);
        setSessionState(null);
        return AuthApi.authenticateWithToken(httpClient, this, credentials);
    }

    /**
     * Clears the current token and session state, then authenticates with the configured API key
     * and the given token pair.
     *
     * @param tokenPair the token pair to authenticate with
     * @param osInfo    information about the device
     * @param eventId   an optional event identifier
     */
    public AuthResponse loginWithPassword(final TokenPair tokenPair, final OsInfo osInfo,
                                 @Nullable final String eventId) throws ApiException, ApiException2 {
        // Reset before the token is cleared, so the next token update can compute connected as
        // true. This happens even when the API key check below throws.
        authEnabled = false;
        updateAccessToken(null, true);
        setSessionState(null);
        String clientId = this.config.getApiKey();
        // The check runs after the token and session were cleared, so a missing API key still
        // leaves the client logged out.
        if (clientId == null) {
            throw new IllegalStateException("Must provide an API key when authenticating with username and password");
        }
        return AuthApi.login(httpClient, this, clientId, tokenPair, osInfo, eventId);
    }

    public String fetchStatus() throws ApiException, ApiException2 {
        return AuthApi.refreshAndGetStatus(httpClient, this);
    }

    public DeviceCodeResponse authorizeWithEvent(final String roleType, final String eventId, final OsInfo osInfo) throws ApiException, ApiException2 {
        String clientId = this.config.getClientId();
        if (clientId == null) {
            throw new IllegalStateException("Must provide an Client ID when authorizing");
        }
        if (eventId == null) {
            throw new IllegalStateException("Must provide an Event ID when authorizing");
        }
        return DeviceAuthApi.requestDeviceCode(this.httpClient, this, clientId, roleType, eventId, osInfo);
    }


    public DeviceCodeResponse authorizeDevice(final String roleType, final OsInfo osInfo) throws ApiException, ApiException2 {
        String clientId = this.config.getClientId();
        if (clientId == null) {
            throw new IllegalStateException("Must provide an Client ID when authorizing");
        }
        return DeviceAuthApi.requestDeviceCodeNoEvent(this.httpClient, this, clientId, roleType, osInfo);
    }

    public DeviceCodeResponse authorizeOrgUser(final OsInfo osInfo, @Nullable final String eventId) throws ApiException, ApiException2 {
        // A null or empty event ID falls back to the request without an event; both paths use the
        // role "org_user".
        if (eventId == null || eventId.equals("")) {
            return authorizeDevice("org_user", osInfo);
        }
        return authorizeWithEvent("org_user",
                eventId, osInfo);
    }

    /**
     * Needs the client ID from the config and a device code left by a successful authorize call.
     * The device code is read again from this client when the token request is built.
     */
    public PollResponse pollDeviceToken() throws ApiException, ApiException2 {
        String clientId = this.config.getClientId();
        String deviceCode = getDeviceCode();
        if (clientId == null) {
            throw new IllegalStateException("Must provide a Client ID when authorizing");
        }
        if (deviceCode == null) {
            throw new IllegalStateException("Must provide a Device Code when authorizing");
        }
        return DeviceAuthApi.pollToken(this.httpClient, this, clientId);
    }

    /**
     * @return the list of mission packages currently on the server
     */
    public List<ContentItem> listMissionPackages() throws ApiException, ApiException2 {
        return MissionPackageApi.listMissionPackages(httpClient, this);
    }

    public AccessToken fetchKitToken(final String key) throws ApiException, ApiException2 {
        return FenveRioApi.fetchToken(this.httpClient, this, key);
    }

    public List<Session> listKits() throws ApiException, ApiException2 {
        return FenveRioApi.fetchKits(this.httpClient, this);
    }

    public Slot fetchGroup(final String slot) throws ApiException, ApiException2 {
        return TakServerApi.fetchServer(this.httpClient, this, slot);
    }

    public Connection fetchGroupConnection(final String slot,
                                                       final boolean allowEnrollment) throws ApiException, ApiException2 {
        return TakServerApi.fetchAccessToken(this.httpClient, this, slot, null, allowEnrollment);
    }

    public List<Slot> listGroups() throws ApiException, ApiException2 {
        return TakServerApi.fetchServers(this.httpClient, this);
    }

    public Config fetchProfile() throws ApiException, ApiException2 {
        return ContactFetcher.fetchContact(this.httpClient, this);
    }

    String getBaseUrl() {
        return baseUrl;
    }

    @Nullable
    public String getDeviceCode() {
        return this.deviceCode.get();
    }

    /**
     * Fetches the configured base url.
     *
     * @return the url
     */
    public @Nullable String getConfiguredUrl() {
        return config.getBaseUrl();
    }

    /**
     * Whether the client is connected: an access token is set and auth has not been flagged
     * via {@link ApiClient#setAuthEnabled}.
     *
     * @return true if connected
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Fetches the current access token.
     *
     * @return the token or null is user is not authenticated.
     */
    @Nullable
    public String getAccessToken() {
        return this.accessToken.get();
    }

}
