/*
 * Builds LoginViewModel instances from an Android Context through one shared INSTANCE. It wraps
 * the preferences from ServiceProvider in a SharedPreferencesStore, adds a Context-backed string
 * provider and takes the service stream for that Context.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;

import app.oscar.ContextStringProvider;

import app.model.Optional;

import app.util.SharedPreferencesStore;

import app.data.AuthService;

import discovery.ServiceProvider;
import discovery.ServiceStreamProvider;

import io.reactivex.Observable;

public final class LoginViewModelFactory {
    public static final LoginViewModelFactory INSTANCE = new LoginViewModelFactory();

    private LoginViewModelFactory() {
    }

    /**
     * Each call creates new wrappers and a new view model; the preferences and service stream come
     * from the shared providers.
     */
    public final LoginViewModel createLoginViewModel(Context context) {
        SharedPreferences preferences = ServiceProvider.instance.getPreferences(context);
        SharedPreferencesStore preferenceStore = new SharedPreferencesStore(preferences);
        ContextStringProvider stringProvider = new ContextStringProvider(context);
        Observable<Optional<AuthService>> serviceStream = ServiceStreamProvider.instance.getServiceStream(context);
        return new LoginViewModel(preferenceStore, stringProvider, serviceStream);
    }
}
