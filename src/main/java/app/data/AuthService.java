package app.data;

import api.client.ApiException;
import api.client.AuthResponse;
import app.api.AuthenticationError;
import api.client.ConnectResult;
import api.client.ContentItem;
import api.client.Credentials;
import api.client.PollResponse;
import app.api.SessionSummary;
import api.client.TokenPair;
import app.files.FileHandle;
import app.model2.AccessToken;
import app.model.AccountInfo;
import app.model2.Connection;
import app.model.DeviceCode;
import app.model.Section;
import app.model.SessionView;

import g5.Pair;

import h4.h_2;
import h4.n_2;

import java.io.File;
import java.util.List;

/**
 * Most members return deferred or streamed results; only a few answer synchronously.
 */
public interface AuthService {
    n_2<AccountInfo> getAccountInfo();
    n_2<String> requestAuthCode();
    n_2<SessionSummary> loadSession(String id, String op);
    n_2<SessionSummary> createSession(Credentials credentials);
    n_2<SessionView> findSession(String id);
    h_2<String> observeUpdates();
    n_2<SessionSummary> completeSession(TokenPair tokens, DeviceCode deviceCode, String id);
    /**
     * Each emission pairs the resulting file handle with its connect result.
     */
    h_2<Pair<FileHandle, ConnectResult>> connect(File file, String name);
    boolean isReady();
    n_2<AccessToken> getAccessToken(String session);
    n_2<String> requestToken();
    String getStatus();
    n_2<PollResponse> poll();
    /**
     * Synchronous; failure surfaces as a checked ApiException or AuthenticationError instead of
     * through a returned stream.
     */
    Connection getConnection(String session, boolean local) throws ApiException, AuthenticationError;
    h_2<Boolean> isEnabled();
    n_2<List<Section>> listSections();
    String getDescription();
    n_2<List<ContentItem>> listContentItems();
    n_2<AuthResponse> authorize(DeviceCode deviceCode, String id);
    /**
     * Blocking list call that throws the same checked exceptions as getConnection.
     */
    List<SessionView> listSessions() throws ApiException, AuthenticationError;
    boolean hasPending();
    n_2<AuthResponse> startAuth(DeviceCode deviceCode);
}
