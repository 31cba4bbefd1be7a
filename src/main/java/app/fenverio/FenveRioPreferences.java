/*
 * Wipes the stored kit session by overwriting its keys through the preference provider.
 */
package app.fenverio;

import app.data.PreferenceProvider;
import io.reactivex.Completable;

public final class FenveRioPreferences {
    private final PreferenceProvider preferenceProvider;

    public FenveRioPreferences(PreferenceProvider preferenceProvider) {
        this.preferenceProvider = preferenceProvider;
    }

    private static void clearPreferences(FenveRioPreferences kitPreferences) {
        // Keys are overwritten with empty strings and a zero timestamp, not removed.
        kitPreferences.preferenceProvider.putString("flyaway_kit_refresh_token", "");
        kitPreferences.preferenceProvider.putString("flyaway_kit_endpoint", "");
        kitPreferences.preferenceProvider.putLong("flyaway_kit_token_last_update", 0L);
        kitPreferences.preferenceProvider.putString("flyaway_kit_group", "");
    }

    public final Completable clearSession() {
        // Nothing is written until the Completable is subscribed; each subscription rewrites all
        // four keys.
        return Completable.fromAction(() -> clearPreferences(this));
    }
}
