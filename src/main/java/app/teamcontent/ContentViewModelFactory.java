/*
 * Assembles a TeamContentListModel from service-locator singletons. It takes network availability,
 * the auth service stream, the download controller and the download repository for the given
 * context, and wraps the preferences in a SharedPreferencesStore. The constructor is private, so
 * the shared INSTANCE is the only way in.
 */
package app.teamcontent;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.AuthService;

import discovery.ServiceProvider;
import discovery.ServiceStreamProvider;

import app.download.DownloadController;
import app.download.DownloadRepository;

import io.reactivex.Observable;

import app.model.Optional;

import kotlin.jvm.internal.Intrinsics;

import app.oscar.ContextStringProvider;

import app.util.SharedPreferencesStore;

public final class ContentViewModelFactory {
    public static final ContentViewModelFactory INSTANCE = new ContentViewModelFactory();

    private ContentViewModelFactory() {
    }

    public final TeamContentListModel createViewModel(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The application context feeds the string provider and the preferences lookup, while the
        // network, service and download lookups receive the context passed in.
        Context appContext = context.getApplicationContext();
        ServiceProvider serviceProvider = ServiceProvider.instance;
        Observable<Boolean> networkAvailabilityStream = serviceProvider.getNetworkAvailabilityStream(context);
        // Throws a NullPointerException if getApplicationContext returned null, by which point the
        // network stream has already been requested.
        Intrinsics.checkNotNullExpressionValue(appContext, "appContext");
        ContextStringProvider stringProvider = new ContextStringProvider(appContext);
        Observable<Optional<AuthService>> serviceStream = ServiceStreamProvider.instance.getServiceStream(context);
        DownloadController downloadController = serviceProvider.getDownloadController(context);
        DownloadRepository downloadRepository = serviceProvider.getDownloadRepository(context);
        SharedPreferences preferences = serviceProvider.getPreferences(appContext);
        return new TeamContentListModel(stringProvider, networkAvailabilityStream, serviceStream, downloadController, downloadRepository, new SharedPreferencesStore(preferences));
    }
}
