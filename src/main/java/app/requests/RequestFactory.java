/*
 * Builds each API request as an RxJava Single or Observable by wrapping the given client object in
 * a request-specific class from app.service. Each method first rejects null for its required
 * parameters through Kotlin's Intrinsics checks, then constructs and returns the wrapper without
 * subscribing to it. Callers reach the methods through the one shared instance. Several methods
 * return the wrapper through a raw-type cast, so the declared element type is not checked when the
 * method returns.
 */
package app.requests;

import io.reactivex.Single;
import io.reactivex.Observable;

import java.io.File;
import java.util.List;
import java.util.Set;

import app.model2.AccessToken;
import app.model2.BeaconId;
import app.model2.Config;
import app.model2.Connection;
import app.model2.OsInfo;
import app.model2.Session;
import app.model2.Slot;

import kotlin.jvm.internal.Intrinsics;

import api.client.ApiClient;
import api.client.AuthResponse;
import api.client.ConnectResult;
import api.client.ContentItem;
import api.client.Credentials;
import api.client.DeviceCodeResponse;
import api.client.MulticastDiscovery;
import api.client.PollResponse;
import api.client.TokenPair;

import app.upload.FileHandle;

import kotlin.Pair;

import app.service.AccessTokenObservable;
import app.service.ContentItemsObservable;
import app.service.DeviceRegistrationObservable;
import app.service.DiscoveredPackagesObservable;
import app.service.FileUploadObservable;
import app.service.GroupFetchObservable;
import app.service.GroupNameObservable;
import app.service.GroupOpenObservable;
import app.service.KitCredentialsObservable;
import app.service.OtpVerificationObservable;
import app.service.PackagesObservable;
import app.service.PollingTokenObservable;
import app.service.ServiceStateObservable;
import app.service.ServiceStringObservable;
import app.service.StatusObservable;
import app.service.TokenExchangeObservable;
import app.service.TokenObservable;
import app.service.UserObservable;

public final class RequestFactory {

    /**
     * The only instance; the private constructor below keeps other code from creating more.
     */
    public static final RequestFactory instance = new RequestFactory();

    private RequestFactory() {
    }

    public final Single<AuthResponse> createOtpRequest(ApiClient service, String otpCode, String callbackUrl) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(otpCode, "otpCode");
        Intrinsics.checkNotNullParameter(callbackUrl, "callbackUrl");
        return new OtpVerificationObservable(service, otpCode, callbackUrl);
    }

    public final Single<AuthResponse> createFenveRioRequest(ApiClient service, Credentials fenveRioCredentials) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(fenveRioCredentials, "fenveRioCredentials");
        return new KitCredentialsObservable(service, fenveRioCredentials);
    }

    /**
     * Only service, userCredentials and deviceInfo are null-checked; token is forwarded as given
     * and may be null.
     */
    public final Single<AuthResponse> createUserLoginRequest(ApiClient service, TokenPair userCredentials, OsInfo deviceInfo, String token) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(userCredentials, "userCredentials");
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        return new TokenExchangeObservable(service, userCredentials, deviceInfo, token);
    }

    public final Observable<Boolean> createFlagRequest(ApiClient service) {
        Intrinsics.checkNotNullParameter(service, "service");
        return new ServiceStateObservable(service);
    }

    public final Single<String> createStringRequest(ApiClient service) {
        Intrinsics.checkNotNullParameter(service, "service");
        return new StatusObservable(service);
    }

    public final Single<List<ContentItem>> createContentItemsRequest(ApiClient service) {
        Intrinsics.checkNotNullParameter(service, "service");
        // The double cast through the raw Single is unchecked. If the wrapper emits some other
        // element type, the ClassCastException appears only where a list element is read, not
        // here.
        return (Single<List<ContentItem>>) (Single) new ContentItemsObservable(service);
    }

    public final Single<PollResponse> createProfileRequest(ApiClient service) {
        Intrinsics.checkNotNullParameter(service, "service");
        return new PollingTokenObservable(service);
    }

    public final Single<DeviceCodeResponse> createDeviceRequest(ApiClient service, OsInfo deviceInfo) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        // Passes null instead of an event id, plus the extra arguments 4 and null.
        // createEventRequest instead uses the three-argument constructor with a real eventId.
        return new DeviceRegistrationObservable(service, deviceInfo, null, 4, null);
    }

    public final Single<DeviceCodeResponse> createEventRequest(ApiClient service, OsInfo deviceInfo, String eventId) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        Intrinsics.checkNotNullParameter(eventId, "eventId");
        // Unlike createDeviceRequest, a non-null eventId is required here and passed straight to
        // the wrapper.
        return new DeviceRegistrationObservable(service, deviceInfo, eventId);
    }

    public final Single<AccessToken> createAccessRequest(ApiClient calteNixService, String accessToken) {
        Intrinsics.checkNotNullParameter(calteNixService, "calteNixService");
        Intrinsics.checkNotNullParameter(accessToken, "accessToken");
        return new AccessTokenObservable(calteNixService, accessToken);
    }

    /**
     * Unchecked cast through the raw type, as in createContentItemsRequest.
     */
    public final Observable<Set<BeaconId>> createDiscoveryRequest(MulticastDiscovery discoveryService) {
        Intrinsics.checkNotNullParameter(discoveryService, "discoveryService");
        return (Observable<Set<BeaconId>>) (Observable) new DiscoveredPackagesObservable(discoveryService);
    }

    public final Single<List<Session>> createTeamListRequest(ApiClient calteNixService) {
        Intrinsics.checkNotNullParameter(calteNixService, "calteNixService");
        // Unchecked raw-type cast, as in createContentItemsRequest; element types are not verified
        // until the list is read.
        return (Single<List<Session>>) (Single) new PackagesObservable(calteNixService);
    }

    public final Single<Slot> createGroupRequest(ApiClient service, String groupTag) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(groupTag, "groupTag");
        return new GroupFetchObservable(service, groupTag);
    }

    public final Observable<Boolean> createGroupFlagRequest(Connection groupServices, boolean groupActive) {
        Intrinsics.checkNotNullParameter(groupServices, "groupServices");
        // groupActive is forwarded unchanged to the wrapper, which is built on a Connection rather
        // than an ApiClient.
        return new GroupOpenObservable(groupServices, groupActive);
    }

    public final Observable<String> createGroupStringRequest(Connection groupServices) {
        Intrinsics.checkNotNullParameter(groupServices, "groupServices");
        return new GroupNameObservable(groupServices);
    }

    public final Observable<String> createStatusRequest(ApiClient service) {
        Intrinsics.checkNotNullParameter(service, "service");
        return new ServiceStringObservable(service);
    }

    public final Single<String> createNameRequest(ApiClient service) {
        Intrinsics.checkNotNullParameter(service, "service");
        return new TokenObservable(service);
    }

    /**
     * source must be non-null, but fileName is not checked and may reach the wrapper as null.
     */
    public final Observable<Pair<FileHandle, ConnectResult>> createFileUploadRequest(ApiClient service, File source, String fileName) {
        Intrinsics.checkNotNullParameter(service, "service");
        Intrinsics.checkNotNullParameter(source, "source");
        // Unchecked cast of the upload wrapper to a stream of file-handle and connect-result
        // pairs.
        return (Observable<Pair<FileHandle, ConnectResult>>) (Observable) new FileUploadObservable(service, source, fileName);
    }

    public final Single<Config> createInfoRequest(ApiClient service) {
        Intrinsics.checkNotNullParameter(service, "service");
        return new UserObservable(service);
    }

}
