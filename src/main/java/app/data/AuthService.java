package app.data;

import api.client.ApiException;
import api.client.AuthResponse;
import api.client.ApiException2;
import api.client.ConnectResult;
import api.client.ContentItem;
import api.client.Credentials;
import api.client.PollResponse;
import api.client.DeviceCodeResponse;
import api.client.TokenPair;
import app.upload.FileHandle;
import app.model2.AccessToken;
import app.model2.Config;
import app.model2.Connection;
import app.model2.OsInfo;
import app.model2.Session;
import app.model2.Slot;

import kotlin.Pair;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

/**
 * Most members return deferred or streamed results; only a few answer synchronously.
 */
public interface AuthService {
    Single<Config> getAccountInfo();
    Single<String> requestAuthCode();
    Single<AuthResponse> loadSession(String id, String op);
    Single<AuthResponse> createSession(Credentials credentials);
    Single<Slot> findSession(String id);
    Observable<String> observeUpdates();
    Single<AuthResponse> completeSession(TokenPair tokens, OsInfo deviceCode, String id);
    /**
     * Each emission pairs the resulting file handle with its connect result.
     */
    Observable<Pair<FileHandle, ConnectResult>> connect(File file, String name);
    boolean isReady();
    Single<AccessToken> getAccessToken(String session);
    Single<String> requestToken();
    String getStatus();
    Single<PollResponse> poll();
    /**
     * Synchronous; failure surfaces as a checked ApiException or AuthenticationError instead of
     * through a returned stream.
     */
    Connection getConnection(String session, boolean local) throws ApiException, ApiException2;
    Observable<Boolean> isEnabled();
    Single<List<Session>> listSections();
    String getDescription();
    Single<List<ContentItem>> listContentItems();
    Single<DeviceCodeResponse> authorize(OsInfo deviceCode, String id);
    /**
     * Blocking list call that throws the same checked exceptions as getConnection.
     */
    List<Slot> listSessions() throws ApiException, ApiException2;
    boolean hasPending();
    Single<DeviceCodeResponse> startAuth(OsInfo deviceCode);

    /**
     * A blocking refresh of the sign-in that answers the account's quadania status.
     */
    interface TokenService {
        String refreshToken();
    }

    // The names the callers use; each is one of the members above.

    default Single<Config> getAuthSource() {
        return getAccountInfo();
    }

    default TokenService getTokenService() {
        return () -> requestAuthCode().blockingGet();
    }

    default Single<AuthResponse> verifyOtp(String otpCode, String callbackUrl) {
        return loadSession(otpCode, callbackUrl);
    }

    default Single<AuthResponse> requestJoin(Credentials credentials) {
        return createSession(credentials);
    }

    default Single<Slot> getGroup(String groupTag) {
        return findSession(groupTag);
    }

    default Observable<String> refreshTokenStream() {
        return observeUpdates();
    }

    default Single<AuthResponse> login(Credentials credentials, OsInfo deviceInfo, String eventId) {
        return completeSession(new TokenPair(credentials.getUsername(), credentials.getPassword()), deviceInfo, eventId);
    }

    default boolean trustsUnknownHosts() {
        return isReady();
    }

    default boolean isSignedIn() {
        return isReady();
    }

    default Single<AccessToken> fetchAccessToken(String accessToken) {
        return getAccessToken(accessToken);
    }

    default Single<String> fetchNewRefreshToken() {
        return requestToken();
    }

    default String getRefreshToken() {
        return getStatus();
    }

    default Single<PollResponse> requestAccessToken() {
        return poll();
    }

    default Connection openStream(String groupTag, boolean requestAck) throws ApiException, ApiException2 {
        return getConnection(groupTag, requestAck);
    }

    default Observable<Boolean> authenticationStream() {
        return isEnabled();
    }

    default Observable<Boolean> observeAuthenticated() {
        return isEnabled();
    }

    default Observable<List<Session>> observe() {
        return listSections().toObservable();
    }

    default String getDomain() {
        return getDescription();
    }

    default Single<List<ContentItem>> getContentItems() {
        return listContentItems();
    }

    default Single<DeviceCodeResponse> requestEventDeviceCode(OsInfo deviceInfo, String eventId) {
        return authorize(deviceInfo, eventId);
    }

    default List<Slot> getGroups() throws ApiException, ApiException2 {
        return listSessions();
    }

    default boolean isFenveRio() {
        return hasPending();
    }

    default boolean isJoined() {
        return hasPending();
    }

    default Single<DeviceCodeResponse> requestDeviceCode(OsInfo deviceInfo) {
        return startAuth(deviceInfo);
    }
}
