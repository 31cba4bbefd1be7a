/*
 * Runs a device authorization sign-in. requestAuthorizationCodes waits for a service that matches
 * the stored domain and trust setting, asks it for a device code, and publishes the user code and
 * verification URIs through relays. When that request completes, onPollingComplete starts a timer
 * that polls the service for an access token at the interval the server gave, and stores the
 * refresh token it returns. Polling continues while all three codes are non-empty and the service
 * is not authenticated, so cancelAuthorization ends it at the next tick by clearing the codes.
 * Failures in either phase become user strings on errorMessage, and isSigningIn is true while a
 * request runs.
 */
package app.session;

import android.os.Build;
import android.webkit.URLUtil;

import com.ralvaza.caltenix.R;

import api.client.DeviceAuthException;
import api.client.DeviceCodeResponse;
import api.client.ApiException2;
import api.client.OAuthErrorCode;
import api.client.PollResponse;

import app.model.Optional;
import app.model2.OsInfo;
import app.model2.Timestamp;

import device.info.DeviceModelKt;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import logging.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.data.AuthService;
import app.data.PreferenceProvider;
import app.data.PreferenceStore;
import app.data.StringProvider;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import scheduling.IoScheduler;

import streams.CombineStreams;
import streams.ObservableExtensions;
import streams.DomainMatcher;

import com.jakewharton.rxrelay2.BehaviorRelay;

/**
 * Manages the device authorization flow.
 *
 * <p>Handles device code requests, polling for authorization, and storing refresh tokens. Emits
 * authorization codes (user code, verification URI) and polls for the access token.
 */
public final class DeviceAuthManager {
    /**
     * Emits the current service wrapped in Optional; an empty value means none is available, and
     * each stage that needs a service waits for one or skips until one is present.
     */
    private final Observable<Optional<AuthService>> serviceStream;
    private final PreferenceProvider preferenceProvider;
    private final StringProvider stringProvider;
    /**
     * The relays hold the latest device-flow values and replay them to new subscribers; in the
     * string relays an empty string means not received yet or cleared.
     */
    private final BehaviorRelay<String> verificationUri;
    private final BehaviorRelay<String> verificationUriComplete;
    private final BehaviorRelay<String> deviceCode;
    private final BehaviorRelay<String> userCode;
    private final BehaviorRelay<String> errorMessage;
    private final BehaviorRelay<Long> expiresIn;
    /**
     * Seconds between token polls, taken from the device code response; startPolling reads it
     * once, when the timer is built.
     */
    private final BehaviorRelay<Integer> pollInterval;
    /**
     * Set true once a matching service is ready, and false when the code request ends or a polling
     * run finishes.
     */
    private final BehaviorRelay<Boolean> isSigningIn;
    /**
     * The current token-polling subscription; null until the first code request completes, then
     * replaced on each later one.
     */
    private Disposable polling;

    public DeviceAuthManager(
            Observable<Optional<AuthService>> serviceStream,
            PreferenceProvider preferenceProvider,
            StringProvider stringProvider) {
        this.serviceStream = serviceStream;
        this.preferenceProvider = preferenceProvider;
        this.stringProvider = stringProvider;
        // Empty starting values let the combineLatest in getCanPollDeviceAuthorizationStream emit
        // at once, reporting false until codes arrive.
        this.verificationUri = BehaviorRelay.createDefault("");
        this.verificationUriComplete = BehaviorRelay.createDefault("");
        this.deviceCode = BehaviorRelay.createDefault("");
        this.userCode = BehaviorRelay.createDefault("");
        this.errorMessage = BehaviorRelay.createDefault("");
        this.expiresIn = BehaviorRelay.createDefault(0L);
        this.pollInterval = BehaviorRelay.createDefault(0);
        this.isSigningIn = BehaviorRelay.createDefault(false);
    }

    private final Observable<String> getEventId() {
        // Event id preference; a blank value selects the plain device code request in
        // pollDeviceToken.
        return preferenceProvider.observeString("tc_event_id", "");
    }

    private final Observable<String> getDomain() {
        // Organization domain preference as entered; resolveService rejects a non-blank value that
        // fails the subdomain pattern.
        return preferenceProvider.observeString("tc_domain", "");
    }

    /**
     * Maps token-polling failures to messages. A DeviceAuthException whose error equals the
     * INVALID_GRANT code gets its own text, and any other DeviceAuthException gets a device-auth
     * message. An ApiException2 gets the request error formatted with its status, so 503 gives
     * that text with 503. Anything else is logged and then gets the generic text.
     */
    private final String mapDeviceAuthError(Throwable throwable) {
        int errorResId;
        StringProvider provider;
        if (throwable instanceof DeviceAuthException) {
            if (Intrinsics.areEqual(
                    ((DeviceAuthException) throwable).getError(),
                    OAuthErrorCode.INVALID_GRANT.getCode())) {
                provider = stringProvider;
                errorResId = R.string.tc_device_auth_error_invalid_grant;
            } else {
                provider = stringProvider;
                errorResId = R.string.tc_device_auth_error_unexpected;
            }
        } else if (throwable instanceof ApiException2) {
            return stringProvider.getFormattedString(
                    R.string.string_request_error_with_code,
                    ((ApiException2) throwable).getStatusCode());
        } else {
            Logger.error(throwable, "Unexpected error getting device auth refresh token");
            provider = stringProvider;
            errorResId = R.string.tc_error_unexpected;
        }
        return provider.getString(errorResId);
    }

    /**
     * Maps code-request failures to messages. An ApiException2 with status 404 or 406 means the
     * organization was not found, and other statuses give the formatted request error. An
     * IOException gives the generic text without logging. An IllegalArgumentException, which
     * resolveService raises for a malformed domain, gives the format error. Anything else is
     * logged first, then gets the generic text.
     */
    private final String mapLoginError(Throwable throwable) {
        int errorResId;
        StringProvider provider;
        if (throwable instanceof ApiException2) {
            int statusCode = ((ApiException2) throwable).getStatusCode();
            if (statusCode == 404 || statusCode == 406) {
                provider = stringProvider;
                errorResId = R.string.tc_invalid_organization;
            } else {
                return stringProvider.getFormattedString(
                        R.string.string_request_error_with_code,
                        ((ApiException2) throwable).getStatusCode());
            }
        } else if (throwable instanceof IOException) {
            return stringProvider.getString(R.string.tc_error_unexpected);
        } else {
            if (!(throwable instanceof IllegalArgumentException)) {
                Logger.error(throwable, "Unexpected error logging in");
                return stringProvider.getString(R.string.tc_error_unexpected);
            }
            provider = stringProvider;
            errorResId = R.string.tc_invalid_organization_format;
        }
        return provider.getString(errorResId);
    }

    private final Disposable startPolling() {
        // The timer ticks first with zero delay and then every pollInterval seconds. The interval
        // is read only here, so a later change to pollInterval does not affect this timer.
        // takeWhile completes the timer at the first false check, so polling does not resume
        // without a new code request.
        Observable pollingStream =
                Observable.interval(
                                0L,
                                ((Number) pollInterval.getValue()).intValue(),
                                TimeUnit.SECONDS)
                        .takeWhile(tick -> shouldPoll(this, (Long) tick))
                        .subscribeOn(IoScheduler.background())
                        .observeOn(AndroidSchedulers.mainThread());

        // Pairs each tick with a service Optional in component2; the filter below drops ticks
        // while that Optional is empty.
        Observable zipped = CombineStreams.withLatestFrom(pollingStream, serviceStream);

        // Each remaining tick requests an access token and stores a successful response. The first
        // failure shows its mapped message and ends the chain, because an Rx error terminates the
        // stream. doFinally then clears isSigningIn.
        Disposable subscription =
                zipped
                        .filter(
                                pair ->
                                        isPresent((Pair) pair))
                        .map(
                                pair -> extractService((Pair) pair))
                        .flatMap(
                                service -> fetchAccessToken((AuthService) service))
                        .doFinally(() -> resetSigningIn(this))
                        .doOnError(
                                e ->
                                        showPollError(this, (Throwable) e))
                        .subscribe(
                                response ->
                                        storeRefreshToken(this, (PollResponse) response),
                                e -> logRefreshError((Throwable) e));

        return subscription;
    }

    /**
     * The service's own trust setting must equal this preference before a code request proceeds;
     * see matchesTrustSetting.
     */
    private final Observable<Boolean> getTrustUnknownHosts() {
        return preferenceProvider.observeBoolean("trust_unknown_hosts", false);
    }

    /**
     * True only when the user code, verification URI and device code are all non-empty and the
     * current service is not authenticated. switchMap follows only the newest service's
     * authentication stream.
     */
    private final Observable<Boolean> getCanPollDeviceAuthorizationStream() {
        Observable authenticatedState =
                serviceStream.switchMap(provider -> getAuthenticatedState((Optional) provider));

        Observable canPoll =
                Observable.combineLatest(
                        userCode,
                        verificationUri,
                        deviceCode,
                        authenticatedState,
                        (userCodeVal, verificationUriVal, deviceCodeVal, authVal) ->
                                canPollDeviceAuthorization(
                                        (String) userCodeVal,
                                        (String) verificationUriVal,
                                        (String) deviceCodeVal,
                                        (Boolean) authVal));

        return canPoll;
    }

    /**
     * True only while no sign-in runs and the domain base URL passes URLUtil.isNetworkUrl.
     */
    public final Observable<Boolean> getCanOpenVerificationUrl() {
        return Observable.combineLatest(
                getIsSigningIn(),
                getDomainBaseUrl(),
                (signingIn, domainUrl) ->
                        isUrlOpenable((Boolean) signingIn, (String) domainUrl));
    }

    public final Observable<String> getErrorMessage() {
        // hide() keeps callers from casting back to the relay and pushing values; the other
        // getters below do the same.
        Observable<String> errorStream = errorMessage.hide();
        return errorStream;
    }

    public final Observable<Boolean> getIsSigningIn() {
        Observable<Boolean> signingInStream = isSigningIn.hide();
        return signingInStream;
    }

    public final Observable<String> getDomainBaseUrl() {
        return ObservableExtensions.toBaseUrl(getDomain());
    }

    public final Observable<String> getUserCode() {
        Observable<String> codeStream = userCode.hide();
        return codeStream;
    }

    public final Observable<String> getVerificationUriComplete() {
        Observable<String> uriStream =
                verificationUriComplete.hide();
        return uriStream;
    }

    public final Observable<String> getVerificationUri() {
        Observable<String> uriStream = verificationUri.hide();
        return uriStream;
    }

    /**
     * The log line and the error reset run at call time; everything else runs only when the
     * returned Completable is subscribed.
     */
    public final Completable requestAuthorizationCodes() {
        Logger.info("Requesting authorization codes");
        errorMessage.accept("");

        // Combines the service, the domain and whether the domain matches the subdomain pattern;
        // resolveService turns a non-blank, non-matching domain into an IllegalArgumentException,
        // which mapLoginError shows as a format error.
        Observable authService =
                CombineStreams
                        .combineLatest(
                                serviceStream,
                                getDomain(),
                                DomainMatcher.matches(
                                        getDomain(), DomainPattern.SUBDOMAIN.getPattern()))
                        .flatMap(
                                triple -> resolveService((Triple) triple));

        // Waits until a present service's trust setting equals the preference, so a service built
        // for another setting is skipped; each passing service sets isSigningIn and clears the
        // error.
        Observable signingIn =
                CombineStreams
                        .combineLatest(authService, getTrustUnknownHosts())
                        .filter(
                                pair -> matchesTrustSetting((Pair) pair))
                        .map(
                                pair -> unwrapService((Pair) pair))
                        .doOnNext(it -> onServiceReady(this, (AuthService) it));

        // Requests a device code using the current event id. retry resubscribes once, and only
        // after an IOException. That rebuilds the whole upstream, so onServiceReady runs again.
        // Any other error, or a second IOException, fails the Completable. take(1) keeps only the
        // first response and disposes the upstream, so later preference or service changes start
        // nothing.
        Completable authCodes =
                CombineStreams.combineLatest(signingIn, getEventId())
                        .flatMap(
                                pair -> pollDeviceToken(this, (Pair) pair))
                        .retry(
                                1L,
                                error -> isRetryableError((Throwable) error))
                        .take(1L)
                        .doFinally(() -> onPollingFinished(this))
                        .doOnError(
                                error -> showLoginError(this, (Throwable) error))
                        .doOnComplete(() -> onPollingComplete(this))
                        .flatMapCompletable(
                                response -> publishAuthCodes(this, (DeviceCodeResponse) response));

        // Order matters. The single item reaches flatMapCompletable first, and it stores the codes
        // synchronously. Only then does take(1)'s completion reach doOnComplete, so startPolling
        // reads the poll interval from this response.
        return authCodes;
    }

    /**
     * Clearing the codes makes the polling check false, so a running poll ends at its next tick;
     * verificationUriComplete and isSigningIn keep their values.
     */
    public final void cancelAuthorization() {
        Logger.info("Canceling authorization");
        verificationUri.accept("");
        userCode.accept("");
        deviceCode.accept("");
        expiresIn.accept(0L);
        pollInterval.accept(0);
        errorMessage.accept("");
    }

    // The names QrCodeAuthorizationViewModel uses for the members above.

    public final void cancel() {
        cancelAuthorization();
    }

    /**
     * True while no sign-in runs and the organization gives a network URL.
     */
    public final Observable<Boolean> canRequest() {
        return getCanOpenVerificationUrl();
    }

    public final Observable<String> errorMessage() {
        return getErrorMessage();
    }

    public final Observable<Boolean> isLoggingIn() {
        return getIsSigningIn();
    }

    public final Observable<String> userCode() {
        return getUserCode();
    }

    public final Completable authenticate() {
        return requestAuthorizationCodes();
    }

    /**
     * An empty service counts as not authenticated, so the polling check does not wait for a
     * service to appear.
     */
    private static final ObservableSource getAuthenticatedState(Optional provider) {
        return provider.getValue() != null
                ? ((AuthService) provider.getValue()).authenticationStream()
                : Observable.just(Boolean.FALSE);
    }

    private static final Boolean canPollDeviceAuthorization(
            String userCode, String verificationUri, String deviceCode, Boolean isAuthenticated) {
        boolean hasUserCode = userCode.length() > 0;
        boolean hasVerificationUri = verificationUri.length() > 0;
        boolean hasDeviceCode = deviceCode.length() > 0;
        // Intrinsics.areEqual is false for a null authentication value, which also makes the
        // result false.
        return hasUserCode
                        && hasVerificationUri
                        && hasDeviceCode
                        && Intrinsics.areEqual(isAuthenticated, false)
                ? true
                : false;
    }

    private static final Boolean isUrlOpenable(Boolean isSigningIn, String domainUrl) {
        // URLUtil.isNetworkUrl accepts only http and https URLs, so a host name with no scheme is
        // not openable.
        return !isSigningIn && URLUtil.isNetworkUrl(domainUrl) ? true : false;
    }

    private static final boolean shouldPoll(DeviceAuthManager manager, Long tick) {
        // Blocks the timer's thread until every source of the combined check has emitted at least
        // once, then uses that first value.
        Object canPoll = manager.getCanPollDeviceAuthorizationStream().blockingFirst();
        return ((Boolean) canPoll).booleanValue();
    }

    private static final boolean isPresent(Pair pair) {
        return ((Optional) pair.component2()).isPresent();
    }

    private static final AuthService extractService(Pair pair) {
        Object service = ((Optional) pair.component2()).getValue();
        Intrinsics.checkNotNull(service);
        return (AuthService) service;
    }

    private static final ObservableSource fetchAccessToken(AuthService service) {
        Logger.info("Attempting to retrieve access token");
        // Each tick starts its own request on the io scheduler; with flatMap, a slow request can
        // overlap the next tick.
        return service.requestAccessToken().toObservable()
                .subscribeOn(IoScheduler.io());
    }

    private static final void resetSigningIn(DeviceAuthManager manager) {
        manager.isSigningIn.accept(false);
    }

    private static final void showPollError(DeviceAuthManager manager, Throwable error) {
        String errorMessage = manager.mapDeviceAuthError(error);
        manager.errorMessage.accept(errorMessage);
    }

    private static final void storeRefreshToken(DeviceAuthManager manager, PollResponse response) {
        Logger.info("Setting refresh token");
        // The current time in milliseconds is saved as the last refresh time, before the token
        // itself.
        long now = new Timestamp().getDate().getTime();
        manager.preferenceProvider.putLong("last_token_refresh", now);
        PreferenceStore preferences = manager.preferenceProvider;
        String refreshToken = response.getRefreshToken();
        // A null refresh token is stored as an empty string, the same value SettingsReset writes
        // for this key.
        if (refreshToken == null) {
            refreshToken = "";
        }
        preferences.putString("tc_refresh_token", refreshToken);
        PreferenceStore preferences2 = manager.preferenceProvider;
        String quadaniaStatus = response.getQuadaniaStatus();
        if (quadaniaStatus == null) {
            quadaniaStatus = "";
        }
        preferences2.putString("tc_device_quadania_status", quadaniaStatus);
    }

    private static final void logRefreshError(Throwable error) {
        Logger.error(error, "Error setting refresh token");
    }

    private static final ObservableSource resolveService(Triple triple) {
        Optional optionalService = (Optional) triple.component1();
        String enteredDomain = (String) triple.component2();
        // Component3 is the domain's subdomain-pattern match; a blank domain passes even when it
        // does not match.
        boolean hasExplicitProtocol = ((Boolean) triple.component3()).booleanValue();
        return !hasExplicitProtocol && !StringsKt.isBlank(enteredDomain)
                ? Observable.error(new IllegalArgumentException())
                : Observable.just(optionalService);
    }

    /**
     * An empty service fails the filter, and so does a service whose trust setting differs from
     * the preference, such as a service set to true while the preference is false.
     */
    private static final boolean matchesTrustSetting(Pair pair) {
        Optional authService = (Optional) pair.component1();
        boolean trustUnknown = ((Boolean) pair.component2()).booleanValue();
        if (authService.isPresent()) {
            Object service = authService.getValue();
            Intrinsics.checkNotNull(service);
            if (((AuthService) service).trustsUnknownHosts() == trustUnknown) {
                return true;
            }
        }
        return false;
    }

    private static final AuthService unwrapService(Pair pair) {
        Object service = ((Optional) pair.component1()).getValue();
        Intrinsics.checkNotNull(service);
        return (AuthService) service;
    }

    private static final void onServiceReady(DeviceAuthManager manager, AuthService service) {
        manager.isSigningIn.accept(true);
        manager.errorMessage.accept("");
    }

    private static final ObservableSource pollDeviceToken(
            DeviceAuthManager manager, Pair pair) {
        AuthService service = (AuthService) pair.component1();
        String eventId = (String) pair.component2();
        PreferenceStore prefs = manager.preferenceProvider;
        // Build.ID is the default passed in case no device_uuid preference is stored.
        String defaultUuid = Build.ID;
        String uuid = prefs.getString("device_uuid", defaultUuid);
        Logger.verbose("Using UUID: " + uuid);
        // The OS info carries the device model, with spaces replaced by underscores, and this id.
        OsInfo osInfo = new OsInfo(DeviceModelKt.getNormalizedModel(), uuid);
        // A blank event id sends the plain device code request; otherwise the event id is sent
        // along with it.
        return (StringsKt.isBlank(eventId)
                        ? service.requestDeviceCode(osInfo)
                        : service.requestEventDeviceCode(osInfo, eventId))
                .toObservable()
                .subscribeOn(IoScheduler.io());
    }

    private static final boolean isRetryableError(Throwable error) {
        // Only an IOException is retried.
        return error instanceof IOException;
    }

    private static final void onPollingFinished(DeviceAuthManager manager) {
        manager.isSigningIn.accept(false);
    }

    private static final void showLoginError(DeviceAuthManager manager, Throwable error) {
        String errorMessage = manager.mapLoginError(error);
        manager.errorMessage.accept(errorMessage);
    }

    /**
     * Token polling starts only after the code request completes; a poll left from an earlier
     * request is disposed first.
     */
    private static final void onPollingComplete(DeviceAuthManager manager) {
        Logger.info("Complete start polling device authorization tokens");
        // The code request is over, so the signing-in flag drops before token polling begins.
        manager.isSigningIn.accept(false);
        if (manager.polling != null) {
            manager.polling.dispose();
        }
        // startPolling reads the poll interval that storeAuthorizationCodes has just stored for
        // this response.
        manager.polling = manager.startPolling();
    }

    private static final CompletableSource publishAuthCodes(
            DeviceAuthManager manager, DeviceCodeResponse response) {
        // fromAction defers the writes until flatMapCompletable subscribes, which happens
        // synchronously on the single item.
        return Completable.fromAction(() -> storeAuthorizationCodes(manager, response));
    }

    private static final void storeAuthorizationCodes(
            DeviceAuthManager manager, DeviceCodeResponse response) {
        Logger.info("Received device authorization codes");
        manager.verificationUri.accept(response.getVerificationUri());
        BehaviorRelay<String> uriComplete = manager.verificationUriComplete;
        String completeUri = response.verificationUriComplete;
        String safeUri = completeUri;
        // The response may lack this URI; it is replaced with an empty string because a
        // BehaviorRelay rejects null.
        if (completeUri == null) {
            safeUri = "";
        }
        uriComplete.accept(safeUri);
        manager.userCode.accept(response.getUserCode());
        manager.deviceCode.accept(response.getDeviceCode());
        manager.expiresIn.accept(response.getExpiresIn());
        // Server-given interval in seconds, read by the next startPolling call.
        manager.pollInterval.accept(response.getInterval());
    }
}
