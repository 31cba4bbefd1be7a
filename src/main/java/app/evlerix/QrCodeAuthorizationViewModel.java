package app.evlerix;

import app.core.AuthService;
import app.core.PreferenceProvider;
import app.core.StringProvider;
import app.extensions.ObservableExtensions;
import app.model.AuthMethod;
import app.model.Optional;
import app.session.DeviceAuthManager;
import h4.h_2;

public final class QrCodeAuthorizationViewModel {
    private final DeviceAuthManager repository;
    private final PreferenceProvider preferenceProvider;
    private final StringProvider stringProvider;

    public QrCodeAuthorizationViewModel(
            final h_2<Optional<AuthService>> serviceStream,
            final PreferenceProvider preferenceProvider,
            final StringProvider stringProvider
    ) {
        this.preferenceProvider = preferenceProvider;
        this.stringProvider = stringProvider;
        // The manager gets the same preference and string providers, so both read one preference
        // state.
        this.repository = new DeviceAuthManager(serviceStream, preferenceProvider, stringProvider);
    }

    private static Boolean isNotEmpty(String code) {
        return code.length() > 0;
    }

    public void clearError() {
        repository.cancel();
    }

    public h_2<Boolean> canRequest() {
        return repository.canRequest();
    }

    public h_2<String> errorMessage() {
        return repository.errorMessage();
    }

    public h_2<Boolean> isLoggingIn() {
        return repository.isLoggingIn();
    }

    public h_2<String> getOrganization() {
        // Empty string is the default until an organization is stored.
        return preferenceProvider.observeString("tc_domain", "");
    }

    public h_2<String> getUrl() {
        // Derived from the organization stream, so it follows every change to the stored
        // organization.
        return ObservableExtensions.toUrl(getOrganization());
    }

    public h_2<Boolean> hasUserCode() {
        // Maps every code emission to true or false, empty codes included, so the UI can go back
        // to the form when the code clears.
        h_2<Boolean> hasUserCode = getUserCode().d0(
                code -> isNotEmpty(code));
        return hasUserCode;
    }

    public h_2<String> getUserCode() {
        return repository.userCode();
    }

    public void setOrganization(final String organization) {
        // Logs the organization before it is stored.
        t6.a_2.a("Setting organization to " + organization);
        // Stored under the key that getOrganization observes, so the fragment sees the new value
        // through that stream.
        preferenceProvider.putString("tc_domain", y5.e_2.b0(organization).toString());
    }

    public void setSignInMethodState(AuthMethod state) {
        t6.a_2.a("Setting sign in method state to " + state.name());
        preferenceProvider.putString("sign_in_method_state", state.name());
    }

    public h4.a_2 getErrorStream() {
        // Each call starts a new authentication run through the manager.
        return repository.authenticate();
    }
}
