package app.oscar;

import java.io.File;
import java.util.List;

import api.client.ApiClient;
import api.client.ApiException;
import api.client.ApiException2;
import api.client.AuthResponse;
import api.client.ConnectResult;
import api.client.ContentItem;
import api.client.Credentials;
import api.client.DeviceCodeResponse;
import api.client.PollResponse;
import api.client.TokenPair;
import app.data.AuthService;
import app.model2.AccessToken;
import app.model2.Config;
import app.model2.Connection;
import app.model2.OsInfo;
import app.model2.Session;
import app.model2.Slot;
import app.requests.RequestFactory;
import app.upload.FileHandle;
import io.reactivex.Observable;
import io.reactivex.Single;
import kotlin.Pair;

/**
 * The AuthService of one server, the CalteNix server or a joined flyaway kit: each member runs
 * the matching ApiClient call through the request observables.
 */
public final class ServiceAdapter implements AuthService {

    private final ApiClient client;
    /**
     * Fixed at construction. isFenveRio only reports it, and none of the calls below branch on it.
     */
    private final boolean fenveRio;
    /**
     * Taken from the shared instance once per adapter. Every request builder below goes through
     * it.
     */
    private final RequestFactory requests = RequestFactory.instance;

    /**
     * One adapter wraps one client for its whole life. Use a new adapter for another server
     * instead of changing the client.
     */
    public ServiceAdapter(ApiClient client, boolean fenveRio) {
        this.client = client;
        this.fenveRio = fenveRio;
    }

    @Override
    public Single<Config> getAccountInfo() {
        return requests.createInfoRequest(client);
    }

    @Override
    public Single<String> refreshQuadaniaStatus() {
        return requests.createStringRequest(client);
    }

    @Override
    public Single<AuthResponse> verifyOtp(String otpCode, String callbackUrl) {
        return requests.createOtpRequest(client, otpCode, callbackUrl);
    }

    @Override
    public Single<AuthResponse> requestJoin(Credentials credentials) {
        return requests.createFenveRioRequest(client, credentials);
    }

    @Override
    public Single<Slot> getGroup(String groupTag) {
        return requests.createGroupRequest(client, groupTag);
    }

    @Override
    public Observable<String> refreshTokenStream() {
        return requests.createStatusRequest(client);
    }

    @Override
    public Single<AuthResponse> loginWithPassword(TokenPair tokens, OsInfo deviceInfo, String eventId) {
        return requests.createUserLoginRequest(client, tokens, deviceInfo, eventId);
    }

    @Override
    public Observable<Pair<FileHandle, ConnectResult>> uploadFile(File file, String name) {
        return requests.createFileUploadRequest(client, file, name);
    }

    @Override
    public boolean trustsUnknownHosts() {
        // Read from the client on every call, not cached here, so a change to the client's setting
        // shows up at once.
        return client.isTrustAllCerts();
    }

    @Override
    public Single<AccessToken> fetchAccessToken(String accessToken) {
        return requests.createAccessRequest(client, accessToken);
    }

    @Override
    public Single<String> fetchNewRefreshToken() {
        return requests.createNameRequest(client);
    }

    @Override
    public String getRefreshToken() {
        return client.getAccessToken();
    }

    @Override
    public Single<PollResponse> requestAccessToken() {
        return requests.createProfileRequest(client);
    }

    /**
     * Unlike most members, this runs synchronously on the caller's thread and reports failure as
     * ApiException or ApiException2 rather than through a Single.
     */
    @Override
    public Connection openStream(String groupTag, boolean requestAck) throws ApiException, ApiException2 {
        return client.fetchGroupConnection(groupTag, requestAck);
    }

    @Override
    public Observable<Boolean> authenticationStream() {
        return requests.createFlagRequest(client);
    }

    @Override
    public Single<List<Session>> listKits() {
        return requests.createTeamListRequest(client);
    }

    @Override
    public String getDomain() {
        // The configured URL exactly as the client holds it. Nothing is parsed or shortened here.
        return client.getConfiguredUrl();
    }

    @Override
    public Single<List<ContentItem>> getContentItems() {
        return requests.createContentItemsRequest(client);
    }

    @Override
    public Single<DeviceCodeResponse> requestEventDeviceCode(OsInfo deviceInfo, String eventId) {
        return requests.createEventRequest(client, deviceInfo, eventId);
    }

    @Override
    public List<Slot> getGroups() throws ApiException, ApiException2 {
        // Synchronous like openStream: the caller's thread waits, and failures come as checked
        // exceptions.
        return client.listGroups();
    }

    @Override
    public boolean isFenveRio() {
        return fenveRio;
    }

    @Override
    public Single<DeviceCodeResponse> requestDeviceCode(OsInfo deviceInfo) {
        return requests.createDeviceRequest(client, deviceInfo);
    }
}
