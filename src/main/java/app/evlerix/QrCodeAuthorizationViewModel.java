/*
 * Wraps a DeviceAuthManager built from the service stream and providers and passes its login-state
 * streams and commands straight through. It reads and writes the organization and the sign-in
 * method itself, through the preference provider under fixed keys.
 */
package app.evlerix;

import app.data.AuthService;
import app.data.PreferenceProvider;
import app.data.StringProvider;
import streams.ObservableExtensions;
import app.model.AuthMethod;
import app.model.Optional;
import app.session.DeviceAuthManager;
import io.reactivex.Observable;
import io.reactivex.Completable;
import kotlin.text.StringsKt;
import timber.log.Timber;

public final class QrCodeAuthorizationViewModel {
    private final DeviceAuthManager repository;
    private final PreferenceProvider preferenceProvider;
    private final StringProvider stringProvider;

    public QrCodeAuthorizationViewModel(
            final Observable<Optional<AuthService>> serviceStream,
            final PreferenceProvider preferenceProvider,
            final StringProvider stringProvider
    ) {
        this.preferenceProvider = preferenceProvider;
        this.stringProvider = stringProvider;
        // The manager shares the same preference and string providers, and this class keeps its
        // own references for the keys it handles directly.
        this.repository = new DeviceAuthManager(serviceStream, preferenceProvider, stringProvider);
    }

    private static Boolean isNotEmpty(String code) {
        return code.length() > 0;
    }

    public void cancel() {
        repository.cancel();
    }

    public Observable<Boolean> canRequest() {
        return repository.canRequest();
    }

    public Observable<String> errorMessage() {
        return repository.errorMessage();
    }

    public Observable<Boolean> isLoggingIn() {
        return repository.isLoggingIn();
    }

    public Observable<String> getOrganization() {
        // Reads the "tc_domain" preference, with an empty string as the default when nothing is
        // stored.
        return preferenceProvider.observeString("tc_domain", "");
    }

    public Observable<String> getUrl() {
        // Built by passing the organization stream to ObservableExtensions.toUrl, so it follows
        // the same "tc_domain" key.
        return ObservableExtensions.toUrl(getOrganization());
    }

    public Observable<Boolean> hasUserCode() {
        // Maps each code to whether it is non-empty, so "" gives false and "ABCD1234" gives true.
        Observable<Boolean> hasUserCode = getUserCode().map(
                code -> isNotEmpty(code));
        return hasUserCode;
    }

    public Observable<String> getUserCode() {
        return repository.userCode();
    }

    public void setOrganization(final String organization) {
        Timber.d("Setting organization to " + organization);
        // Kotlin's trim removes surrounding whitespace before storing, so " team1 " is saved as
        // "team1".
        preferenceProvider.putString("tc_domain", StringsKt.trim(organization).toString());
    }

    public void setSignInMethodState(AuthMethod state) {
        Timber.d("Setting sign in method state to " + state.name());
        preferenceProvider.putString("sign_in_method_state", state.name());
    }

    public Completable authenticate() {
        return repository.authenticate();
    }
}
