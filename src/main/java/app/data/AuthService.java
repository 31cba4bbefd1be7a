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
    Single<String> refreshQuadaniaStatus();
    Single<AuthResponse> verifyOtp(String otpCode, String callbackUrl);
    Single<AuthResponse> requestJoin(Credentials credentials);
    Single<Slot> getGroup(String groupTag);
    Observable<String> refreshTokenStream();
    Single<AuthResponse> loginWithPassword(TokenPair credentials, OsInfo deviceInfo, String eventId);
    /**
     * Each emission pairs the resulting file handle with its connect result.
     */
    Observable<Pair<FileHandle, ConnectResult>> uploadFile(File file, String name);
    boolean trustsUnknownHosts();
    Single<AccessToken> fetchAccessToken(String accessToken);
    Single<String> fetchNewRefreshToken();
    String getRefreshToken();
    Single<PollResponse> requestAccessToken();
    /**
     * Synchronous; failure surfaces as a checked ApiException or AuthenticationError instead of
     * through a returned stream.
     */
    Connection openStream(String groupTag, boolean requestAck) throws ApiException, ApiException2;
    Observable<Boolean> authenticationStream();
    Single<List<Session>> listKits();
    String getDomain();
    Single<List<ContentItem>> getContentItems();
    Single<DeviceCodeResponse> requestEventDeviceCode(OsInfo deviceInfo, String eventId);
    /**
     * Blocking list call that throws the same checked exceptions as openStream.
     */
    List<Slot> getGroups() throws ApiException, ApiException2;
    boolean isFenveRio();
    Single<DeviceCodeResponse> requestDeviceCode(OsInfo deviceInfo);

    /**
     * A blocking refresh of the sign-in that answers the account's quadania status.
     */
    interface TokenService {
        String refreshToken();
    }

    default TokenService getTokenService() {
        return () -> refreshQuadaniaStatus().blockingGet();
    }

    default Single<AuthResponse> login(Credentials credentials, OsInfo deviceInfo, String eventId) {
        return loginWithPassword(new TokenPair(credentials.getUsername(), credentials.getPassword()), deviceInfo, eventId);
    }

    default Observable<List<Session>> observe() {
        return listKits().toObservable();
    }
}
