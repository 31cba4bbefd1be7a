/*
 * Acts as a single shared factory for the settings screen: it lists the settings entries and
 * builds the two settings view models from an Android Context. Each factory call wires a fresh
 * string provider, a preference store over the preferences ServiceProvider returns, a periodic
 * task scheduler and the needed Rx streams, then hands them to the view model constructor. No
 * state is kept between calls beyond the singleton itself.
 */
package app.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import app.model.Optional;
import app.fenverio.FenveRioRepository;
import app.fenverio.KitRepository;
import app.location.LocationSources;
import app.download.DownloadRepository;
import app.download.LocationFactory;
import app.oscar.ContextStringProvider;
import app.oscar.PeriodicTaskScheduler;
import app.oscar.TaskScheduler;
import discovery.ServiceProvider;
import discovery.ServiceStreamProvider;
import app.util.SharedPreferencesStore;

import java.util.List;

import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import app.location.LocationInfo;

import app.data.AuthService;
import app.data.PreferenceProvider;
import app.data.StringProvider;

public final class SettingsModule {
    /**
     * Eagerly created sole instance; the private constructor below keeps callers from making
     * others.
     */
    public static final SettingsModule instance = new SettingsModule();

    private SettingsModule() { }

    @NonNull
    public List<SettingsEntry> getEntries() {
        return kotlin.collections.CollectionsKt.listOf(
                new app.settings.entries.GeneralSettingsEntry(),
                new app.settings.entries.LocationSettingsEntry(),
                new app.settings.entries.ServiceSettingsEntry(),
                new app.settings.entries.OscarSettingsEntry()
        );
    }

    @NonNull
    public TeamBeaconSettingsViewModel createTeamBeaconSettingsViewModel(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        StringProvider stringProvider = new ContextStringProvider(context);
        PreferenceProvider preferences = new SharedPreferencesStore(ServiceProvider.instance.getPreferences(context));
        Observable<Boolean> networkAvailability = ServiceProvider.instance.getStateStream(context);
        TaskScheduler taskScheduler = new PeriodicTaskScheduler(context);

        return new TeamBeaconSettingsViewModel(preferences, LocationSources.createDefault(context), stringProvider,
                networkAvailability,
                taskScheduler
        );
    }

    @NonNull
    public SettingsViewModel createSettingsViewModel(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        StringProvider stringProvider = new ContextStringProvider(context);
        PreferenceProvider preferences = new SharedPreferencesStore(ServiceProvider.instance.getPreferences(context));
        Observable<Optional<AuthService>> serviceStream = ServiceStreamProvider.instance.getServiceStream(context);
        Observable<Boolean> networkAvailability = ServiceProvider.instance.getNetworkAvailabilityStream(context);
        TaskScheduler taskScheduler = new PeriodicTaskScheduler(context);
        // The download and kit repositories are passed in so that logout can clear their tickets
        // and kits.
        DownloadRepository downloadRepo = LocationFactory.INSTANCE.createDownloadRepository(context);
        KitRepository kitRepo = FenveRioRepository.Companion.getInstance(context);

        Observable<Optional<LocationInfo>> locationStream = ServiceProvider.instance.getLocationServiceStream(context);
        return new SettingsViewModel(preferences, stringProvider, networkAvailability, locationStream, serviceStream, taskScheduler, downloadRepo, kitRepo);
    }
}
