/*
 * Backs a sign-in screen as a reactive view model. Input fields, the signing-in flag, the error
 * text and the one time password state live in BehaviorRelays, while the domain, trust setting and
 * tokens go through the PreferenceProvider. signIn checks the domain, waits for a service whose
 * trust setting matches the preference, and logs in with the current credentials. It then either
 * stores the tokens or records an OTP callback URL. verifyOtp sends the code and that URL through
 * the first available service and stores the returned tokens. Both flows raise the signing-in flag
 * while running, lower it on termination and turn errors into localized text on the error stream.
 */
package app.login;

import android.os.Build;
import android.webkit.URLUtil;

import app.data.AuthService;
import app.data.PreferenceProvider;
import app.data.StringProvider;

import com.ralvaza.caltenix.R;

import app.session.DomainPattern;

import app.model.AuthMethod;
import app.model.Optional;

import app.model2.OsInfo;
import app.model2.Timestamp;

import api.client.ApiException;
import api.client.AuthResponse;
import api.client.Credentials;
import api.client.ApiException2;

import logging.Logger;

import device.info.DeviceModelKt;

import kotlin.Pair;
import kotlin.Triple;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import streams.CombineStreams;
import streams.DomainMatcher;
import streams.ObservableExtensions;

import com.jakewharton.rxrelay2.BehaviorRelay;

import kotlin.text.StringsKt;

public final class LoginViewModel {

    /**
     * Set to true while a sign-in or OTP request runs; canSignIn and isOtpSubmitEnabled both read
     * it to disable their actions meanwhile.
     */
    private final BehaviorRelay<Boolean> isSigningInSubject = BehaviorRelay.createDefault(false);
    /**
     * An empty string means no error; onLoginStarted and resetOtpState clear it, and the two error
     * mappers fill it.
     */
    private final BehaviorRelay<String> errorMessageStream = BehaviorRelay.createDefault("");
    private final BehaviorRelay<String> usernameSubject = BehaviorRelay.createDefault("");
    private final BehaviorRelay<String> passwordSubject = BehaviorRelay.createDefault("");
    /**
     * Stays empty until a login response asks for a one time password. A non-empty value is what
     * hasOtpCallbackUrl and isOtpSubmitEnabled test, and it is sent along with the code by
     * verifyOtp.
     */
    private final BehaviorRelay<String> otpCallbackUrl = BehaviorRelay.createDefault("");
    private final BehaviorRelay<String> otpCodeSubject = BehaviorRelay.createDefault("");

    private final PreferenceProvider preferenceProvider;
    private final StringProvider stringProvider;
    /**
     * Emits an Optional AuthService; each sign-in flow subscribes to it afresh.
     */
    private final Observable<Optional<AuthService>> serviceStream;

    public LoginViewModel(PreferenceProvider preferenceProvider, StringProvider stringProvider,
                          Observable<Optional<AuthService>> serviceStream) {
        this.preferenceProvider = preferenceProvider;
        this.stringProvider = stringProvider;
        this.serviceStream = serviceStream;
    }

    public void setDomain(String organization) {
        // Trims before storing, so " myorg " is saved as "myorg".
        preferenceProvider.putString("tc_domain", StringsKt.trim(organization).toString());
    }

    public Observable<Boolean> getTrustUnknownHosts() {
        return preferenceProvider.observeBoolean("trust_unknown_hosts", false);
    }

    public Observable<Boolean> canSignIn() {
        // Seeds the service stream with an Optional holding null so the combined stream can emit
        // before any service arrives.
        return Observable.combineLatest(getUsername(), getPassword(), serviceStream.startWith(new Optional<>(null)),
                isSigningIn(), ObservableExtensions.distinct(getDomain()),
                (username, pwd, service, isSigningIn, url) -> {
                    // True only with a non-blank username and password, a present service, no
                    // request in flight and a domain that URLUtil accepts as an http or https URL.
                    return !StringsKt.isBlank(username) && !StringsKt.isBlank(pwd) &&
                            service.isPresent() && !isSigningIn && URLUtil.isNetworkUrl(url);
                });
    }

    public Observable<String> getErrorMessage() {
        return errorMessageStream.hide();
    }

    public Observable<Boolean> isSigningIn() {
        return isSigningInSubject.hide();
    }

    public Observable<String> getDomain() {
        return preferenceProvider.observeString("tc_domain", "");
    }

    public Observable<String> getOtpCode() {
        return otpCodeSubject.hide();
    }

    public Observable<Boolean> hasOtpCallbackUrl() {
        // Turns true once a login response requires an OTP and false again after resetOtpState.
        return otpCallbackUrl.hide().map(url -> url.length() > 0);
    }

    public void setOtpCode(String otpCode) {
        // Trimming means a pasted " 123456 " counts as six characters in isOtpSubmitEnabled.
        otpCodeSubject.accept(StringsKt.trim(otpCode).toString());
    }

    public void setPassword(String password) {
        passwordSubject.accept(password);
    }

    public Observable<String> getPassword() {
        return passwordSubject.hide();
    }

    public Observable<String> getDistinctDomain() {
        return ObservableExtensions.distinct(getDomain());
    }

    public Observable<String> getUsername() {
        return usernameSubject.hide();
    }

    public void setAuthMethod(AuthMethod state) {
        // Stores the enum constant's name, so renaming a constant changes the stored value.
        preferenceProvider.putString("sign_in_method_state", state.name());
    }

    public void setUsername(String username) {
        usernameSubject.accept(username);
    }

    public Completable verifyOtp() {
        // The flag is raised as soon as this method is called, before the returned Completable is
        // subscribed; doOnTerminate lowers it when the request ends.
        isSigningInSubject.accept(true);

        // Only the first service emission is used. An absent service yields a failing single that
        // goes through handleOtpError like any other failure. Errors are posted to the error
        // stream and still reach the subscriber.
        return serviceStream.take(1L)
                .flatMapSingle(service -> resolveService(this, service))
                .doOnTerminate(() -> onSignInFinished(this))
                .subscribeOn(Schedulers.io())
                .doOnError(error -> handleOtpError(this, error))
                .flatMapCompletable((AuthResponse response) -> {
                    return refreshTokenOnResponse(this, response);
                });
    }

    public Completable signIn() {
        // Each emission carries the current service, the stored domain and whether that domain
        // matches the subdomain pattern.
        Observable<Triple<Optional<AuthService>, String, Boolean>> triplesStream = CombineStreams.combine(
                this.serviceStream,
                this.getDomain(),
                DomainMatcher.create(this.getDomain(), DomainPattern.SUBDOMAIN.getPattern()));

        // A non-blank domain that does not match the subdomain pattern is rejected.
        Observable<Optional<AuthService>> filteredServiceStream = triplesStream.flatMap(triple -> {
            Optional<AuthService> service = triple.component1();
            String domain = triple.component2();
            boolean isMatch = triple.component3();

            // The IllegalArgumentException ends the flow and becomes the
            // invalid-organization-format message in mapLoginError; a blank domain passes through
            // unchecked.
            return (!isMatch && !StringsKt.isBlank(domain)) ?
                    Observable.error(new IllegalArgumentException()) :
                    Observable.just(service);
        });

        // Waits for a service whose setting matches the trust-unknown-hosts preference.
        Observable<AuthService> validStream = CombineStreams.combineWithSetting(
                        filteredServiceStream, getTrustUnknownHosts())
                .filter(pair -> {
                    Optional<AuthService> service = pair.component1();
                    boolean trust = pair.component2();
                    // A service whose trust setting differs from the preference is dropped, and so
                    // is an absent one, so the flow waits until the stream supplies one that
                    // agrees.
                    return service.isPresent() && service.getValue().trustsUnknownHosts() == trust;
                })
                .map(pair -> {
                    return pair.component1().getValue();
                });

        // The order of steps is: raise the flag and clear the error, send the login on the IO
        // scheduler, resubscribe the whole chain once on an IOException, keep the first response
        // only, clear the flag, map any error, then apply the response. The retry sits below
        // onLoginStarted, so a retried attempt raises the flag and clears the error again.
        return CombineStreams.combine(validStream, getUsername(), getPassword())
                .doOnNext(triple -> onLoginStarted(this, triple))
                .flatMap(triple -> loginWithCredentials(this, triple))
                .retry(1L, LoginViewModel::isNetworkError)
                .take(1L)
                .doOnTerminate(() -> onLoginFinished(this))
                .doOnError(error -> handleLoginError(this, error))
                .flatMapCompletable((AuthResponse response) -> handleLoginResponse(this, response));
    }

    public Observable<Boolean> isOtpSubmitEnabled() {
        return Observable.combineLatest(otpCodeSubject.distinctUntilChanged(), otpCallbackUrl.distinctUntilChanged(),
                isSigningInSubject, (code, url, isSigningIn) -> {
                    boolean codeIsBlank = code.length() == 0;
                    // Only a code of exactly six characters can enable submission. "12345" gives
                    // false, while "123456" with a stored callback URL and no request running
                    // gives true.
                    if (code.length() == 6) {
                        boolean isSigningInNotBlank = !isSigningIn;
                        return !codeIsBlank && url.length() > 0 && isSigningInNotBlank;
                    }
                    return false;
                });
    }

    /**
     * Clears the callback URL as well as the code, so hasOtpCallbackUrl turns false until a new
     * login response sets it again.
     */
    public void resetOtpState() {
        otpCallbackUrl.accept("");
        otpCodeSubject.accept("");
        errorMessageStream.accept("");
    }

    private final Single<AuthResponse> verifyOtp(AuthService service) {
        // Each relay replays its latest value, so take(1) snapshots the current code and callback
        // URL. The pair is sent once, and singleOrError turns the single result into a Single.
        Single<AuthResponse> observable = Observable.combineLatest(
                        otpCodeSubject.take(1L),
                        otpCallbackUrl.take(1L),
                        (otpCode, callback) -> new Pair<>(otpCode, callback))
                .take(1L)
                .flatMapSingle(pair -> {
                    return service.verifyOtp(pair.component1(), pair.component2());
                }).singleOrError();

        return observable;
    }

    // Without a service there is nothing to verify; the resulting single fails.
    private static SingleSource<AuthResponse> resolveService(LoginViewModel viewModel, Optional<AuthService> service) {
        if (service.isPresent()) {
            return viewModel.verifyOtp(service.getValue());
        }
        return Single.fromObservable(Observable.empty());
    }

    private static void onSignInFinished(LoginViewModel viewModel) {
        viewModel.isSigningInSubject.accept(false);
    }

    private static void handleOtpError(LoginViewModel viewModel, Throwable error) {
        String message = viewModel.mapOtpError(error);
        viewModel.errorMessageStream.accept(message);
    }

    private static CompletableSource refreshTokenOnResponse(LoginViewModel viewModel, AuthResponse response) {
        return Completable.fromAction(() -> saveRefreshToken(viewModel, response));
    }

    /**
     * Records the current time as the last refresh, then stores the refresh token and device
     * status, writing empty strings in place of null values.
     */
    private static void saveRefreshToken(LoginViewModel viewModel, AuthResponse response) {
        long time = new Timestamp().toDate().getTime();
        viewModel.preferenceProvider.putLong("last_token_refresh", time);
        String refreshToken = response.getRefreshToken();
        viewModel.preferenceProvider.putString("tc_refresh_token", refreshToken == null ? "" : refreshToken);
        String quadaniaStatus = response.getQuadaniaStatus();
        viewModel.preferenceProvider.putString("tc_device_quadania_status", quadaniaStatus != null ? quadaniaStatus : "");
    }

    private static void onLoginStarted(LoginViewModel viewModel, Triple<AuthService, String, String> triple) {
        viewModel.isSigningInSubject.accept(true);
        viewModel.errorMessageStream.accept("");
    }

    private static ObservableSource<AuthResponse> loginWithCredentials(LoginViewModel viewModel,
                                                                       Triple<AuthService, String, String> triple) {
        AuthService service = triple.component1();
        String username = triple.component2();
        String password = triple.component3();
        // The device UUID comes from preferences, defaulting to Build.ID, and is sent with the
        // device model alongside the credentials.
        String uuid = viewModel.preferenceProvider.getString("device_uuid", Build.ID);
        Logger.info("Using UUID: " + uuid);
        return service.login(new Credentials(username, password), new OsInfo(DeviceModelKt.getDeviceModel(), uuid), null)
                .toObservable()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Only IOExceptions trigger the single retry in signIn; API errors and the domain format error
     * fail at once.
     */
    private static boolean isNetworkError(Throwable error) {
        return error instanceof IOException;
    }

    private static void onLoginFinished(LoginViewModel viewModel) {
        viewModel.isSigningInSubject.accept(false);
    }

    private static void handleLoginError(LoginViewModel viewModel, Throwable error) {
        String message = viewModel.mapLoginError(error);
        viewModel.errorMessageStream.accept(message);
    }

    private static CompletableSource handleLoginResponse(LoginViewModel viewModel, AuthResponse response) {
        return Completable.fromAction(() -> applyLoginResponse(response, viewModel));
    }

    // Either asks for a one time password or stores the tokens of a completed sign-in.
    private static void applyLoginResponse(AuthResponse response, LoginViewModel viewModel) {
        // When an OTP is required, only the callback URL is stored and no token is written;
        // verifyOtp later stores the tokens through saveRefreshToken. Otherwise the same
        // preference writes as saveRefreshToken happen here.
        if (response.isOtpRequired()) {
            Logger.debug("One time password is required");
            viewModel.otpCallbackUrl.accept(response.getOtpCallbackUrl());
        } else {
            Logger.debug("Setting refresh token");
            long time = new Timestamp().toDate().getTime();
            viewModel.preferenceProvider.putLong("last_token_refresh", time);
            String refreshToken = response.getRefreshToken();
            viewModel.preferenceProvider.putString("tc_refresh_token", refreshToken == null ? "" : refreshToken);
            String quadaniaStatus = response.getQuadaniaStatus();
            viewModel.preferenceProvider.putString("tc_device_quadania_status", quadaniaStatus != null ? quadaniaStatus : "");
        }
    }

    /**
     * Checks run in order and the first matching type wins. Unknown errors, including the failure
     * raised when no service is present, are logged before the generic message is returned.
     */
    private String mapOtpError(Throwable error) {
        if (error instanceof ApiException) {
            return stringProvider.getString(R.string.tc_invalid_otp_code);
        } else if (error instanceof IOException) {
            return stringProvider.getString(R.string.tc_error_unexpected);
        } else if (error instanceof ApiException2) {
            ApiException2 exception = (ApiException2) error;
            return stringProvider.formatString(R.string.string_request_error_with_code, exception.getStatusCode());
        } else {
            Logger.error(error, "Unexpected error providing OTP");
            return stringProvider.getString(R.string.tc_error_unexpected);
        }
    }

    private String mapLoginError(Throwable error) {
        if (error instanceof ApiException) {
            return stringProvider.getString(R.string.tc_invalid_username_password);
        } else if (error instanceof ApiException2) {
            ApiException2 exception = (ApiException2) error;
            int code = exception.getStatusCode();
            // 404 and 406 are both reported as an unknown organization; any other status, say 500,
            // is shown through the request-error format with its code.
            switch (code) {
                case 404:
                case 406:
                    return stringProvider.getString(R.string.tc_invalid_organization);
                default:
                    return stringProvider.formatString(R.string.string_request_error_with_code, exception.getStatusCode());
            }
        } else if (error instanceof IOException) {
            return stringProvider.getString(R.string.tc_error_unexpected);
        } else if (error instanceof IllegalArgumentException) {
            return stringProvider.getString(R.string.tc_invalid_organization_format);
        } else {
            Logger.error(error, "Unexpected error logging in");
            return stringProvider.getString(R.string.tc_error_unexpected);
        }
    }

}
