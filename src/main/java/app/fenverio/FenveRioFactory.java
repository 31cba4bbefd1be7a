/*
 * Singleton that builds the kit list's view model and preferences wrapper from an Android context.
 * createViewModel collects the network availability stream, the discovery service, the stream of
 * current services, a string provider, a shared-preferences store and the repository singleton. It
 * also gives the view model a function reference back to this factory. Through that reference the
 * view model builds a service, at join time, aimed at whatever location a discovered beacon
 * reports.
 */
package app.fenverio;

import android.content.Context;

import api.client.ApiClient;
import api.client.ServerConfig;

import app.model.Optional;
import app.oscar.ContextStringProvider;
import app.oscar.ServiceAdapter;
import app.util.SharedPreferencesStore;

import app.data.AuthService;
import app.data.DiscoveryService;

import discovery.DiscoveryManager;
import discovery.ServiceProvider;
import discovery.ServiceStreamProvider;

import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

public final class FenveRioFactory {
    public static final FenveRioFactory INSTANCE = new FenveRioFactory();
    /**
     * Second name for the same single object, so both fields refer to one identical instance.
     */
    public static final FenveRioFactory instance = INSTANCE;

    private FenveRioFactory() {
    }

    /**
     * Static bridge that lets KitServiceReference, a separate class, reach the private service
     * builder.
     */
    public static final AuthService access$createFenveRioService(FenveRioFactory factory, String location) {
        return factory.createFenveRioService(location);
    }

    private final AuthService createFenveRioService(String location) {
        // Each call makes a new API client whose base URL is the given location, so a join talks
        // to the endpoint that its beacon advertised.
        return new ServiceAdapter(new ApiClient(ServerConfig.createWithBaseUrl(location)), true);
    }

    public final FenveRioViewModel createViewModel(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        ServiceProvider serviceProvider = ServiceProvider.instance;
        Observable<Boolean> observableValueOf = serviceProvider.getNetworkAvailabilityStream(context);
        DiscoveryService discoveryServiceOrCreateService = DiscoveryManager.instance.getOrCreateService();
        Observable<Optional<AuthService>> serviceStream = ServiceStreamProvider.instance.getServiceStream(context);
        ContextStringProvider contextStringProvider = new ContextStringProvider(context);
        SharedPreferencesStore sharedPreferencesStore = new SharedPreferencesStore(serviceProvider.getPreferences(context));
        FenveRioRepository fenveRioRepository = FenveRioRepository.Companion.getInstance(context);
        return new FenveRioViewModel(observableValueOf, contextStringProvider, sharedPreferencesStore, serviceStream, discoveryServiceOrCreateService, fenveRioRepository, new KitServiceReference(this));
    }

    public final FenveRioPreferences createKitRepository(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        return new FenveRioPreferences(new SharedPreferencesStore(ServiceProvider.instance.getPreferences(context)));
    }
}
