package app.settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvaza.caltenix.R;

import app.model.Optional;
import app.model2.Config;
import app.fenverio.KitRepository;
import app.download.DownloadRepository;
import app.oscar.TaskScheduler;
import app.caltenix.CalteNixLink;
import app.location.LocationBackend;
import app.location.LocationInfo;
import app.rx.ObservableExtensions;
import app.store.PreferenceStore;

import app.core.AuthService;
import app.core.PreferenceProvider;
import app.core.StringProvider;

import h4.a_2;
import h4.h_2;
import h4.j_2;
import h4.n_2;
import h4.p_2;

import s5.k_2;

import v2.b_2;

import v5.c_2;

import y5.e_2;

/**
 * Exposes the app's settings as streams plus setters. Settings live in the preference store under
 * fixed string keys. Streams that read user name and email depend on the contact-caching pipeline
 * built in the constructor.
 */
public final class SettingsViewModel {
    @NonNull
    private final PreferenceProvider preferences;
    @NonNull
    private final StringProvider strings;
    @NonNull
    private final h_2<Optional<LocationInfo>> locationProvider;
    @NonNull
    private final h_2<Optional<AuthService>> serviceStream;
    @NonNull
    private final TaskScheduler serviceSwitchProvider;
    @NonNull
    private final DownloadRepository downloadsRepo;
    @NonNull
    private final KitRepository fenveRioRepository;
    @NonNull
    private final n_2<Config> userContactStream;

    /**
     * Both error subjects start at an empty string. An empty value means "no error", so
     * subscribers see that state before any input arrives.
     */
    @NonNull private final b_2<String> portErrorSubject = b_2.O0("");
    @NonNull private final b_2<String> delayErrorSubject = b_2.O0("");

    public SettingsViewModel(@NonNull PreferenceProvider preferencesProvider,
                      @NonNull StringProvider stringProvider,
                      @NonNull h_2<Boolean> networkAvailabilityObservable,
                      @NonNull h_2<Optional<LocationInfo>> locationProvider,
                      @NonNull h_2<Optional<AuthService>> serviceStream,
                      @NonNull TaskScheduler serviceSwitchProvider,
                      @NonNull DownloadRepository downloadsRepo,
                      @NonNull KitRepository fenveRioRepository) {
        // Each constructor argument is checked by name before it is stored.
        k_2.e(preferencesProvider, "preferencesProvider");
        k_2.e(stringProvider, "stringProvider");
        k_2.e(networkAvailabilityObservable, "networkAvailabilityObservable");
        k_2.e(locationProvider, "locationProvider");
        k_2.e(serviceStream, "serviceStream");
        k_2.e(serviceSwitchProvider, "serviceSwitchProvider");
        k_2.e(downloadsRepo, "downloadsRepo");
        k_2.e(fenveRioRepository, "fenveRioRepository");

        this.preferences = preferencesProvider;
        this.strings = stringProvider;
        this.locationProvider = locationProvider;
        this.serviceStream = serviceStream;
        this.serviceSwitchProvider = serviceSwitchProvider;
        this.downloadsRepo = downloadsRepo;
        this.fenveRioRepository = fenveRioRepository;

        // Retrieve user contact info once network access and the service are available; the result is cached
        this.userContactStream = networkAvailabilityObservable
                .g0(e5.a_2.a())
                .L(isAvailable -> isNetworkAvailable(isAvailable))
                .B0(contact -> selectServiceStream(this, contact))
                .L(svc -> isServiceReady(svc))
                .d0(svc -> unwrapService(svc))
                .D0(1)
                .t0()
                .i(svc -> getServiceObservable(svc))
                .g(contact -> cacheContactInfo(this, contact))
                .f();
    }

    /**
     * The contact itself is ignored. It only signals that cacheContactInfo has written the
     * "tc_username" key, which is then observed from the preferences.
     */
    private static j_2<String> mapToUsername(SettingsViewModel viewModel, Config contact) {
        k_2.e(viewModel, "viewModel");
        k_2.e(contact, "contact");
        return PreferenceProvider.DefaultImpls.observeString$default(viewModel.preferences, "tc_username", null, 2, null);
    }

    /**
     * If the stream fails, the last stored user name is returned, or "" if none was ever written.
     */
    private static String usernameFallback(SettingsViewModel viewModel, Throwable error) {
        k_2.e(viewModel, "viewModel");
        k_2.e(error, "error");
        return viewModel.preferences.getString("tc_username", "");
    }

    @NonNull
    public h_2<String> getUsername() {
        // The initial value is read from preferences when this method is called, so a cached name
        // shows before any contact arrives.
        return this.userContactStream
                .q()
                .B0(contact -> SettingsViewModel.mapToUsername(this, contact))
                .v0(preferences.getString("tc_username", ""))
                .i0(error -> SettingsViewModel.usernameFallback(this, error));
    }

    /**
     * The scheduler is stopped and then started again before the user keys are blanked. Strings
     * are reset to "", the token refresh time to 0 and "trust_unknown_hosts" to false. After the
     * keys, the preference store singleton is cleared, then downloaded tickets and kits.
     */
    private static void clearAllSettings(SettingsViewModel viewModel) {
        k_2.e(viewModel, "viewModel");
        t6.a_2.a("Logging out and clearing all settings");
        viewModel.serviceSwitchProvider.stop();
        viewModel.serviceSwitchProvider.start();
        // Blow out all user settings for logout
        viewModel.preferences.putString("tc_domain", "");
        viewModel.preferences.putString("tc_email", "");
        viewModel.preferences.putString("tc_username", "");
        viewModel.preferences.putString("selected_group", "");
        viewModel.preferences.putString("flyaway_kit_group", "");
        viewModel.preferences.putLong("last_token_refresh", 0);
        viewModel.preferences.putString("tc_refresh_token", "");
        viewModel.preferences.putBoolean("trust_unknown_hosts", false);
        viewModel.preferences.putString("tc_device_quadania_status", "");

        PreferenceStore.INSTANCE.clear();
        viewModel.downloadsRepo.clearTickets().c();
        viewModel.fenveRioRepository.clearKits().c();
    }
    /**
     * Nothing is cleared when this method is called. The clearing runs inside the returned
     * object's lambda.
     */
    @NonNull
    public a_2 logout() {
        return a_2.j(() -> clearAllSettings(this));
    }

    private static boolean isNetworkAvailable(Boolean isAvailable) {
        k_2.e(isAvailable, "isAvailable");
        return isAvailable;
    }

    /**
     * The boolean is ignored. Every emission that passes the network filter switches to the same
     * service stream.
     */
    private static j_2<Optional<AuthService>> selectServiceStream(SettingsViewModel viewModel, Boolean contact) {
        k_2.e(viewModel, "viewModel");
        k_2.e(contact, "contact");
        return viewModel.serviceStream;
    }

    private static boolean isServiceReady(Optional<AuthService> svc) {
        k_2.e(svc, "svc");
        return svc.isPresent();
    }

    /**
     * This is only reached after isServiceReady has filtered out empty values, so the value is
     * expected to be present here.
     */
    private static AuthService unwrapService(Optional<AuthService> svc) {
        k_2.e(svc, "svc");
        AuthService value = svc.getValue();
        k_2.b(value);
        return value;
    }

    private static p_2<Config> getServiceObservable(AuthService svc) {
        k_2.e(svc, "svc");
        return svc.getAuthSource();
    }

    /**
     * The contact's name is stored under "tc_username" and the value of getUsername() under
     * "tc_email". mapToUsername and mapToEmail read exactly these keys.
     */
    private static void cacheContactInfo(SettingsViewModel viewModel, Config contact) {
        k_2.e(viewModel, "viewModel");
        t6.a_2.a("Caching contact info (name = " + contact.getName() + "; email = " + contact.getUsername());
        viewModel.preferences.putString("tc_username", contact.getName());
        viewModel.preferences.putString("tc_email", contact.getUsername());
    }

    /**
     * Same as mapToUsername, but for the "tc_email" key.
     */
    private static j_2<String> mapToEmail(SettingsViewModel viewModel, Config contact) {
        k_2.e(viewModel, "viewModel");
        k_2.e(contact, "contact");
        return PreferenceProvider.DefaultImpls.observeString$default(viewModel.preferences, "tc_email", null, 2, null);
    }

    private static String emailFallback(SettingsViewModel viewModel, Throwable error) {
        k_2.e(viewModel, "viewModel");
        k_2.e(error, "error");
        return viewModel.preferences.getString("tc_email", "");
    }

    /**
     * Like getUsername: it starts with the stored email and falls back to it on error.
     */
    @NonNull
    public h_2<String> getUserEmail() {
        return this.userContactStream
                .q()
                .B0(contact -> SettingsViewModel.mapToEmail(this, contact))
                .v0(preferences.getString("tc_email", ""))
                .i0(error -> SettingsViewModel.emailFallback(this, error));
    }

    /**
     * The warning string is returned when no location info is present or when the backend is
     * LOCATION_MANAGER. Any other backend yields "", which means no warning.
     */
    private static String locationStatusMessage(SettingsViewModel viewModel, Optional<LocationInfo> provider) {
        k_2.e(viewModel, "viewModel");
        k_2.e(provider, "provider");
        boolean isLocationManagerStatus = ((provider.getValue() == null) || (provider.getValue().getBackend() == LocationBackend.LOCATION_MANAGER));
        return isLocationManagerStatus ? viewModel.strings.getString(R.string.string_settings_enhanced_location_not_available) : "";
    }

    @NonNull
    public h_2<String> getLocationStatus() {
        return this.locationProvider
                .A0(e5.a_2.a())
                .d0(provider -> SettingsViewModel.locationStatusMessage(this, provider));
    }

    @NonNull
    public h_2<Boolean> getEnhancedLocationEnabled() {
        return this.preferences.observeBoolean("b_enhanced_location_enabled", true);
    }

    public void setEnhancedLocationEnabled(boolean enabled) {
        this.preferences.putBoolean("b_enhanced_location_enabled", enabled);
    }

    private static String domainFallback(SettingsViewModel viewModel, Throwable error) {
        k_2.e(viewModel, "viewModel");
        k_2.e(error, "error");
        return viewModel.preferences.getString("tc_domain", "");
    }

    @NonNull
    public h_2<String> getDomain() {
        return ObservableExtensions.orEmpty(preferences.observeString("tc_domain", ""))
                .i0(error -> SettingsViewModel.domainFallback(this, error));
    }

    @NonNull
    public h_2<Boolean> getOscarEnabled() {
        return preferences.observeBoolean("oscar_enabled", false);
    }

    public void setOscarEnabled(boolean enabled) {
        preferences.putBoolean("oscar_enabled", enabled);
    }

    /**
     * Input that does not parse emits a "not a number" error and stores nothing. Input that parses
     * but fails the 1024..65535 check emits an out-of-range error and also stores nothing.
     */
    public void setPort(@NonNull String port) {
        k_2.e(port, "port");
        @Nullable Integer value = e_2.a(port);
        if (value == null) {
            final String error = strings.getString(R.string.error_port_not_a_number);
            portErrorSubject.accept(error);
            return;
        }

        // Check if port section is valid.
        int intValue = value;
        boolean valid = new c_2(1024, 65535).f(intValue);
        if (!valid) {
            final String error = strings.getString(R.string.error_port_out_of_range);
            portErrorSubject.accept(error);
            return;
        }

        // The error is cleared before the port is written, so listeners drop the stale message on
        // success.
        portErrorSubject.accept("");
        preferences.putInt("server_port", intValue);
    }

    @NonNull
    public h_2<String> getPortErrorStream() {
        return portErrorSubject.X();
    }

    @NonNull
    public h_2<Integer> getServerPort() {
        // 4444 is used until a valid port has been saved.
        return preferences.observeInt("server_port", 4444);
    }

    @NonNull
    public h_2<Boolean> getLocationPermissionState() {
        return CalteNixLink.observeForegroundServiceRunning();
    }

    @NonNull
    public h_2<Boolean> getBootAtStartup() {
        return preferences.observeBoolean("boot_at_startup", true);
    }

    public void setBootAtStartup(boolean enabled) {
        preferences.putBoolean("boot_at_startup", enabled);
    }

    @NonNull
    public h_2<Boolean> getBootOnOpen() {
        return preferences.observeBoolean("boot_on_open", true);
    }

    public void setBootOnOpen(boolean enabled) {
        preferences.putBoolean("boot_on_open", enabled);
    }

    @NonNull
    public h_2<Long> getBootStartupDelay() {
        // The value is stored in milliseconds. The default 60 * 1000 is 60 seconds.
        return preferences.observeLong("boot_at_startup_delay", 60 * 1000);
    }

    /**
     * The text is in seconds and is saved multiplied by 1000. For example "30" is stored as 30000.
     * Unparsable text emits an error and keeps the old value.
     */
    public void setBootStartupDelay(@NonNull String delayTextInSeconds) {
        k_2.e(delayTextInSeconds, "delayTextInSeconds");
        @Nullable Long delay = e_2.c(delayTextInSeconds);
        if (delay == null) {
            final String error = strings.getString(R.string.error_startup_delay_not_valid);
            delayErrorSubject.accept(error);
        } else {
            delayErrorSubject.accept("");
            preferences.putLong("boot_at_startup_delay", delay * 1000);
        }
    }

    @NonNull
    public h_2<String> getDelayError() {
        return delayErrorSubject.X();
    }

    public void startService() {
        serviceSwitchProvider.scheduleNow();
    }

    public void stopService() {
        serviceSwitchProvider.stop();
    }
}
