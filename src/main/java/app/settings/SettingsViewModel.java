/*
 * Backs the settings screen: exposes stored preferences as Rx streams, validates and writes user
 * edits, and clears account data on logout. Many getters observe a preference key with a default,
 * and the setters write those same keys, so a write shows up on the matching stream. Account name
 * and email come from one cached Single that waits for network and a present auth service, fetches
 * account info once and writes it into preferences; the username and email streams then switch to
 * observing those keys. Port and startup-delay edits report problems through two relays in which
 * an empty string means no error.
 */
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
import store.PreferenceStore;

import app.data.AuthService;
import app.data.PreferenceProvider;
import app.data.StringProvider;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

import com.jakewharton.rxrelay2.BehaviorRelay;

import kotlin.ranges.IntRange;

import kotlin.text.StringsKt;

public final class SettingsViewModel {
    @NonNull
    private final PreferenceProvider preferences;
    @NonNull
    private final StringProvider strings;
    @NonNull
    private final Observable<Optional<LocationInfo>> locationProvider;
    @NonNull
    private final Observable<Optional<AuthService>> serviceStream;
    /**
     * Scheduler that starts and stops the link service; logout restarts it, and startService and
     * stopService drive it directly.
     */
    @NonNull
    private final TaskScheduler serviceSwitchProvider;
    @NonNull
    private final DownloadRepository downloadsRepo;
    @NonNull
    private final KitRepository fenveRioRepository;
    /**
     * Account-info fetch shared by getUsername and getUserEmail; cached so it runs at most once
     * per view model.
     */
    @NonNull
    private final Single<Config> userContactStream;

    /**
     * Hold the latest validation message for port and startup-delay edits; each starts at "" (no
     * error) and replays its current value to new subscribers.
     */
    @NonNull private final BehaviorRelay<String> portErrorSubject = BehaviorRelay.createDefault("");
    @NonNull private final BehaviorRelay<String> delayErrorSubject = BehaviorRelay.createDefault("");

    public SettingsViewModel(@NonNull PreferenceProvider preferencesProvider,
                      @NonNull StringProvider stringProvider,
                      @NonNull Observable<Boolean> networkAvailabilityObservable,
                      @NonNull Observable<Optional<LocationInfo>> locationProvider,
                      @NonNull Observable<Optional<AuthService>> serviceStream,
                      @NonNull TaskScheduler serviceSwitchProvider,
                      @NonNull DownloadRepository downloadsRepo,
                      @NonNull KitRepository fenveRioRepository) {
        Intrinsics.checkNotNullParameter(preferencesProvider, "preferencesProvider");
        Intrinsics.checkNotNullParameter(stringProvider, "stringProvider");
        Intrinsics.checkNotNullParameter(networkAvailabilityObservable, "networkAvailabilityObservable");
        Intrinsics.checkNotNullParameter(locationProvider, "locationProvider");
        Intrinsics.checkNotNullParameter(serviceStream, "serviceStream");
        Intrinsics.checkNotNullParameter(serviceSwitchProvider, "serviceSwitchProvider");
        Intrinsics.checkNotNullParameter(downloadsRepo, "downloadsRepo");
        Intrinsics.checkNotNullParameter(fenveRioRepository, "fenveRioRepository");

        this.preferences = preferencesProvider;
        this.strings = stringProvider;
        this.locationProvider = locationProvider;
        this.serviceStream = serviceStream;
        this.serviceSwitchProvider = serviceSwitchProvider;
        this.downloadsRepo = downloadsRepo;
        this.fenveRioRepository = fenveRioRepository;

        // Retrieve user contact info once network access and the service are available; the result is cached
        this.userContactStream = networkAvailabilityObservable
                .observeOn(Schedulers.computation())
                .filter(isAvailable -> isNetworkAvailable(isAvailable))
                .switchMap(contact -> selectServiceStream(this, contact))
                .filter(svc -> isServiceReady(svc))
                .map(svc -> unwrapService(svc))
                .take(1)
                .singleOrError()
                .flatMap(svc -> getServiceObservable(svc))
                .doOnSuccess(contact -> cacheContactInfo(this, contact))
                .cache();
    }

    /**
     * The fetched contact only acts as a trigger; the returned stream reads the stored
     * "tc_username" key, which cacheContactInfo has just written, and follows later writes to it.
     */
    private static ObservableSource<String> mapToUsername(SettingsViewModel viewModel, Config contact) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(contact, "contact");
        return PreferenceProvider.DefaultImpls.observeString$default(viewModel.preferences, "tc_username", null, 2, null);
    }

    private static String usernameFallback(SettingsViewModel viewModel, Throwable error) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(error, "error");
        return viewModel.preferences.getString("tc_username", "");
    }

    @NonNull
    public Observable<String> getUsername() {
        // Emits the stored name at once (read when this method is called), then, after the contact
        // fetch succeeds, switches to live updates of the key. If the fetch or the observation
        // fails, the error is replaced by a fresh read of the stored name and the stream
        // completes.
        return this.userContactStream
                .toObservable()
                .switchMap(contact -> SettingsViewModel.mapToUsername(this, contact))
                .startWith(preferences.getString("tc_username", ""))
                .onErrorReturn(error -> SettingsViewModel.usernameFallback(this, error));
    }

    /**
     * Stops the scheduler and then starts it again before wiping the account keys, resetting the
     * token refresh time to 0 and host trust to false.
     */
    private static void clearAllSettings(SettingsViewModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Timber.d("Logging out and clearing all settings");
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

        // blockingAwait makes this step wait for both repositories to finish clearing, on whatever
        // thread runs the action.
        PreferenceStore.INSTANCE.clear();
        viewModel.downloadsRepo.clearTickets().blockingAwait();
        viewModel.fenveRioRepository.clearKits().blockingAwait();
    }
    @NonNull
    public Completable logout() {
        return Completable.fromAction(() -> clearAllSettings(this));
    }

    private static boolean isNetworkAvailable(Boolean isAvailable) {
        Intrinsics.checkNotNullParameter(isAvailable, "isAvailable");
        return isAvailable;
    }

    /**
     * Ignores the network flag it receives; it only switches the chain onto the auth-service
     * stream.
     */
    private static ObservableSource<Optional<AuthService>> selectServiceStream(SettingsViewModel viewModel, Boolean contact) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(contact, "contact");
        return viewModel.serviceStream;
    }

    private static boolean isServiceReady(Optional<AuthService> svc) {
        Intrinsics.checkNotNullParameter(svc, "svc");
        return svc.isPresent();
    }

    private static AuthService unwrapService(Optional<AuthService> svc) {
        Intrinsics.checkNotNullParameter(svc, "svc");
        AuthService value = svc.getValue();
        // Cannot fail here, because isServiceReady has already dropped empty values.
        Intrinsics.checkNotNull(value);
        return value;
    }

    private static SingleSource<Config> getServiceObservable(AuthService svc) {
        Intrinsics.checkNotNullParameter(svc, "svc");
        return svc.getAccountInfo();
    }

    private static void cacheContactInfo(SettingsViewModel viewModel, Config contact) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        // The name is stored under the username key and the account's username under the email
        // key; getUsername and getUserEmail read those two keys.
        Timber.d("Caching contact info (name = " + contact.getName() + "; email = " + contact.getUsername());
        viewModel.preferences.putString("tc_username", contact.getName());
        viewModel.preferences.putString("tc_email", contact.getUsername());
    }

    private static ObservableSource<String> mapToEmail(SettingsViewModel viewModel, Config contact) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(contact, "contact");
        return PreferenceProvider.DefaultImpls.observeString$default(viewModel.preferences, "tc_email", null, 2, null);
    }

    private static String emailFallback(SettingsViewModel viewModel, Throwable error) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(error, "error");
        return viewModel.preferences.getString("tc_email", "");
    }

    @NonNull
    public Observable<String> getUserEmail() {
        // Same pattern as getUsername, but over the "tc_email" key.
        return this.userContactStream
                .toObservable()
                .switchMap(contact -> SettingsViewModel.mapToEmail(this, contact))
                .startWith(preferences.getString("tc_email", ""))
                .onErrorReturn(error -> SettingsViewModel.emailFallback(this, error));
    }

    private static String locationStatusMessage(SettingsViewModel viewModel, Optional<LocationInfo> provider) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(provider, "provider");
        // An empty Optional counts the same as the LOCATION_MANAGER backend: both yield the
        // not-available message, and any other backend yields an empty string.
        boolean isLocationManagerStatus = ((provider.getValue() == null) || (provider.getValue().selectBackend() == LocationBackend.LOCATION_MANAGER));
        return isLocationManagerStatus ? viewModel.strings.getString(R.string.string_settings_enhanced_location_not_available) : "";
    }

    @NonNull
    public Observable<String> getLocationStatus() {
        // Each location update is mapped to a status line for the screen, with subscription made
        // on the computation scheduler.
        return this.locationProvider
                .subscribeOn(Schedulers.computation())
                .map(provider -> SettingsViewModel.locationStatusMessage(this, provider));
    }

    @NonNull
    public Observable<Boolean> getEnhancedLocationEnabled() {
        // Defaults to true when the key has never been written.
        return this.preferences.observeBoolean("b_enhanced_location_enabled", true);
    }

    public void setEnhancedLocationEnabled(boolean enabled) {
        this.preferences.putBoolean("b_enhanced_location_enabled", enabled);
    }

    private static String domainFallback(SettingsViewModel viewModel, Throwable error) {
        Intrinsics.checkNotNullParameter(viewModel, "viewModel");
        Intrinsics.checkNotNullParameter(error, "error");
        return viewModel.preferences.getString("tc_domain", "");
    }

    @NonNull
    public Observable<String> getDomain() {
        // If the stored-domain stream fails, the error is replaced by a one-off read of the same
        // key.
        return ObservableExtensions.orEmpty(preferences.observeString("tc_domain", ""))
                .onErrorReturn(error -> SettingsViewModel.domainFallback(this, error));
    }

    @NonNull
    public Observable<Boolean> getOscarEnabled() {
        // Oscar is off by default, unlike enhanced location and both boot options.
        return preferences.observeBoolean("oscar_enabled", false);
    }

    public void setOscarEnabled(boolean enabled) {
        preferences.putBoolean("oscar_enabled", enabled);
    }

    public void setPort(@NonNull String port) {
        Intrinsics.checkNotNullParameter(port, "port");
        // Text that is not a whole number, such as "abc", posts the not-a-number message and
        // leaves the stored port unchanged.
        @Nullable Integer value = StringsKt.toIntOrNull(port);
        if (value == null) {
            final String error = strings.getString(R.string.error_port_not_a_number);
            portErrorSubject.accept(error);
            return;
        }

        // Check if port section is valid.
        int intValue = value;
        // IntRange bounds are inclusive, so 1024 and 65535 pass; for example "80" parses but falls
        // below 1024 and yields the out-of-range message, while "8080" clears the error and is
        // stored.
        boolean valid = new IntRange(1024, 65535).contains(intValue);
        if (!valid) {
            final String error = strings.getString(R.string.error_port_out_of_range);
            portErrorSubject.accept(error);
            return;
        }

        // A valid value resets the relay to "", so any earlier message disappears.
        portErrorSubject.accept("");
        preferences.putInt("server_port", intValue);
    }

    @NonNull
    public Observable<String> getPortErrorStream() {
        // hide() exposes the relay only as an Observable, so callers cannot push messages into it.
        return portErrorSubject.hide();
    }

    @NonNull
    public Observable<Integer> getServerPort() {
        // Falls back to 4444 when no port has been saved.
        return preferences.observeInt("server_port", 4444);
    }

    @NonNull
    public Observable<Boolean> getServiceRunning() {
        return CalteNixLink.observeForegroundServiceRunning();
    }

    @NonNull
    public Observable<Boolean> getBootAtStartup() {
        return preferences.observeBoolean("boot_at_startup", true);
    }

    public void setBootAtStartup(boolean enabled) {
        preferences.putBoolean("boot_at_startup", enabled);
    }

    @NonNull
    public Observable<Boolean> getBootOnOpen() {
        return preferences.observeBoolean("boot_on_open", true);
    }

    public void setBootOnOpen(boolean enabled) {
        preferences.putBoolean("boot_on_open", enabled);
    }

    @NonNull
    public Observable<Long> getBootStartupDelay() {
        // Stored in milliseconds; the default 60 * 1000 is 60000 ms, i.e. 60 seconds.
        return preferences.observeLong("boot_at_startup_delay", 60 * 1000);
    }

    public void setBootStartupDelay(@NonNull String delayTextInSeconds) {
        Intrinsics.checkNotNullParameter(delayTextInSeconds, "delayTextInSeconds");
        // Input is in seconds and is stored times 1000, so "30" becomes 30000. Text that does not
        // parse as a Long, e.g. "1.5", leaves the stored value unchanged and posts the
        // invalid-delay message.
        @Nullable Long delay = StringsKt.toLongOrNull(delayTextInSeconds);
        if (delay == null) {
            final String error = strings.getString(R.string.error_startup_delay_not_valid);
            delayErrorSubject.accept(error);
        } else {
            delayErrorSubject.accept("");
            preferences.putLong("boot_at_startup_delay", delay * 1000);
        }
    }

    @NonNull
    public Observable<String> getDelayError() {
        return delayErrorSubject.hide();
    }

    public void startService() {
        // scheduleNow asks the scheduler to start the service right away.
        serviceSwitchProvider.scheduleNow();
    }

    public void stopService() {
        serviceSwitchProvider.stop();
    }

    // The names CalteNixSettingsFragment uses for the members above.

    @NonNull
    public Observable<String> getUsernameStream() {
        // Each alias only delegates, so both names return the same stream with the same keys and
        // defaults.
        return getUsername();
    }

    @NonNull
    public Observable<String> getEmailStream() {
        return getUserEmail();
    }

    @NonNull
    public Observable<String> getOrganizationStream() {
        return getDomain();
    }

    @NonNull
    public Observable<Integer> getPortStream() {
        return getServerPort();
    }

    /**
     * Whether the CalteNix link service runs, which the "enabled" switch shows.
     */
    @NonNull
    public Observable<Boolean> getServiceEnabledStream() {
        return getServiceRunning();
    }

    @NonNull
    public Observable<Boolean> getStartServiceOnBootStream() {
        return getBootAtStartup();
    }

    @NonNull
    public Observable<Boolean> getStartServiceWhenOpenedStream() {
        return getBootOnOpen();
    }

    @NonNull
    public Observable<Long> getCalteNixStartupDelayStream() {
        return getBootStartupDelay();
    }

    @NonNull
    public Observable<String> getStartupDelayErrorStream() {
        return getDelayError();
    }

    @NonNull
    public Observable<Boolean> getIsEnhancedLocationEnabledStream() {
        return getEnhancedLocationEnabled();
    }

    @NonNull
    public Observable<String> getEnhancedLocationMessageStream() {
        return getLocationStatus();
    }

    /**
     * These setter aliases write the same keys as setBootAtStartup and setBootOnOpen.
     */
    public void setStartOnBootPreference(boolean enabled) {
        setBootAtStartup(enabled);
    }

    public void setStartWhenOpenedPreference(boolean enabled) {
        setBootOnOpen(enabled);
    }
}
