/*
 * Resets the app to a signed-out state. clearAllSettings restarts the periodic task scheduler,
 * overwrites the stored sign-in and selection preferences, clears diagnostics, and finally clears
 * the download and kit caches. The cache step blocks the calling thread until both repository
 * operations finish.
 */
package app.session;

import android.content.Context;

import app.oscar.PeriodicTaskScheduler;
import app.oscar.TaskScheduler;

import app.download.DownloadRepository;
import app.download.LocationFactory;

import app.fenverio.FenveRioRepository;
import app.fenverio.KitRepository;

import app.util.SharedPreferencesStore;

import diagnostics.DiagnosticsStore;

import discovery.ServiceProvider;

import logging.Logger;

import app.data.PreferenceStore;

/**
 * Singleton utility for resetting application settings and caches.
 *
 * <p>Clears all stored preferences, caches, and service state.
 */
public final class SettingsReset {
    public static final SettingsReset instance = new SettingsReset();
    /**
     * A second name for the same single instance.
     */
    public static final SettingsReset INSTANCE = instance;

    private SettingsReset() {}

    private final void clearPreferences(Context context) {
        // Keys are overwritten with empty, false or zero values rather than removed. They include
        // the domain, event id, trust, refresh token, refresh time and status keys that
        // DeviceAuthManager reads.
        PreferenceStore preferences =
                new SharedPreferencesStore(
                        ServiceProvider.instance.getPreferences(context));
        preferences.putString("tc_domain", "");
        preferences.putString("tc_event_id", "");
        preferences.putString("tc_email", "");
        preferences.putString("tc_username", "");
        preferences.putString("selected_group", "");
        preferences.putString("flyaway_kit_group", "");
        preferences.putLong("last_token_refresh", 0L);
        preferences.putString("tc_refresh_token", "");
        preferences.putBoolean("trust_unknown_hosts", false);
        preferences.putString("tc_device_quadania_status", "");
    }

    private final void clearCaches(Context context) {
        DownloadRepository downloadRepository =
                LocationFactory.instance.getRepository(context);
        KitRepository kitRepository = FenveRioRepository.Companion.getInstance(context);
        // blockingAwait runs the two clears one after the other; if clearing tickets throws, the
        // error propagates and kits are not cleared.
        downloadRepository.clearTickets().blockingAwait();
        kitRepository.clearKits().blockingAwait();
    }

    private final void clearServiceState(Context context) {
        // Stops the schedule and starts it again, using a new scheduler object on each call.
        TaskScheduler scheduler = new PeriodicTaskScheduler(context);
        scheduler.stop();
        scheduler.start();
    }

    private final void clearDiagnostics() {
        DiagnosticsStore.instance.clear();
    }

    public final void clearAllSettings(Context context) {
        Logger.info("Clearing all settings");
        clearServiceState(context);
        clearPreferences(context);
        clearDiagnostics();
        clearCaches(context);
    }
}
