package quadania;

import android.content.Context;

import app.model.Optional;

import io.reactivex.Observable;

import discovery.ServiceProvider;
import discovery.ServiceStreamProvider;

import app.util.SharedPreferencesStore;

import app.data.AuthService;
import app.data.PreferenceProvider;

/**
 * Builds view models from context-wide preferences and the shared auth service stream.
 * QuadaniaFragment caches the result, so it is normally created once per process.
 */
public final class QuadaniaViewModelFactory {
    public static final QuadaniaViewModelFactory INSTANCE = new QuadaniaViewModelFactory();

    private QuadaniaViewModelFactory() {
    }

    public final QuadaniaViewModel createViewModel(Context context) {
        PreferenceProvider preferencesProvider = new SharedPreferencesStore(ServiceProvider.INSTANCE.getPreferences(context));
        Observable<Optional<AuthService>> serviceStream = ServiceStreamProvider.INSTANCE.getServiceStream(context);
        return new QuadaniaViewModel(preferencesProvider, serviceStream);
    }
}
