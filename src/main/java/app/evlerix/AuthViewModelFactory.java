/*
 * Builds a QrCodeAuthorizationViewModel for a given Context from three parts: preferences from
 * ServiceProvider wrapped in a SharedPreferencesStore, a ContextStringProvider for text, and the
 * auth service stream from ServiceStreamProvider. The constructor is private, so callers use the
 * static factory field.
 */
package app.evlerix;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.AuthService;
import app.model.Optional;
import app.oscar.ContextStringProvider;
import app.util.SharedPreferencesStore;
import discovery.ServiceProvider;
import discovery.ServiceStreamProvider;
import io.reactivex.Observable;

public final class AuthViewModelFactory
{

    private AuthViewModelFactory() {}

    /**
     * Each call builds a fresh view model and fresh providers; the fragment keeps the result in
     * PreferenceStore so it is not rebuilt on every view creation.
     */
    public final QrCodeAuthorizationViewModel create(Context context) {
        final SharedPreferences sharedPreferences =  ServiceProvider.instance.getPreferences(context);
        final SharedPreferencesStore preferenceProvider = new SharedPreferencesStore(sharedPreferences);
        final ContextStringProvider stringProvider = new ContextStringProvider(context);
        final Observable<Optional<AuthService>> serviceStream =
                ServiceStreamProvider.instance.getServiceStream(context);
        return new QrCodeAuthorizationViewModel(
                serviceStream,
                preferenceProvider,
                stringProvider
        );
    }

    public static final AuthViewModelFactory factory = new AuthViewModelFactory();
}
