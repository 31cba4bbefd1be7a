package h3;

import app.data.AuthService;
import app.data.PreferenceProvider;
import app.data.StringProvider;
import app.model.AuthMethod;
import app.model.Optional;
import app.session.DeviceAuthManager;
import io.reactivex.Notification;
import io.reactivex.Observable;
import kotlin.text.StringsKt;

/**
 * The device-code sign-in screen's model: the organization and its URL, and the device
 * authorization run by DeviceAuthManager (codes, polling, errors).
 */
public final class DeviceAuthViewModel {
    private final DeviceAuthManager manager;
    private final PreferenceProvider preferenceProvider;

    public DeviceAuthViewModel(
            final PreferenceProvider preferenceProvider,
            final StringProvider stringProvider,
            final Observable<Optional<AuthService>> serviceStream
    ) {
        this.preferenceProvider = preferenceProvider;
        // The manager reads and writes the same preferences as this model.
        this.manager = new DeviceAuthManager(serviceStream, preferenceProvider, stringProvider);
    }

    public Observable<String> getDomainStream() {
        // The same tc_domain key that ServiceStreamProvider watches, so a change there brings a
        // new service.
        return preferenceProvider.observeString("tc_domain", "");
    }

    public Observable<String> getUrlStream() {
        return manager.getDomainBaseUrl();
    }

    public Observable<Boolean> getSigningInStream() {
        return manager.getIsSigningIn();
    }

    public Observable<Boolean> getCanRequestStream() {
        return manager.getCanOpenVerificationUrl();
    }

    public Observable<String> getErrorMessageStream() {
        return manager.getErrorMessage();
    }

    public Observable<String> getUserCodeStream() {
        return manager.getUserCode();
    }

    /**
     * True while a user code is held, so the screen shows the code page; false again once the
     * codes are cleared.
     */
    public Observable<Boolean> getCodeReceivedStream() {
        // An empty string means no code is held.
        return manager.getUserCode().map(code -> code.length() > 0);
    }

    /**
     * The verification address named in the directions, where the user enters the code.
     */
    public Observable<String> getDirectionsStream() {
        return manager.getVerificationUri();
    }

    /**
     * The address opened by Authorize: the one that already carries the user code when the
     * server gave it, otherwise the plain verification address.
     */
    public Observable<String> getUserCodeRequest() {
        // combineLatest emits only after both addresses have emitted once; an empty complete
        // address falls back to the plain one.
        return Observable.combineLatest(
                manager.getVerificationUriComplete(),
                manager.getVerificationUri(),
                (complete, plain) -> complete.length() > 0 ? complete : plain);
    }

    /**
     * Requests the authorization codes for the stored organization and blocks until the request
     * ends; polling for the token then goes on in the background. The result holds the error the
     * request failed with, if any.
     */
    public Notification<Object> requestAuthorizationCodes() {
        // materialize turns a failure into an error Notification, so blockingGet returns instead
        // of throwing. Success gives a completion with no value. The calling thread blocks until
        // the request ends.
        return manager.requestAuthorizationCodes().<Object>materialize().blockingGet();
    }

    public void setDomain(final String domain) {
        // Stored trimmed, so surrounding spaces never reach the stored organization or its URL.
        preferenceProvider.putString("tc_domain", StringsKt.trim(domain).toString());
    }

    public void setAuthMethod(final AuthMethod method) {
        // Stored by enum constant name, so renaming a constant leaves earlier stored values
        // unmatched.
        preferenceProvider.putString("sign_in_method_state", method.name());
    }

    public void cancel() {
        manager.cancelAuthorization();
    }
}
