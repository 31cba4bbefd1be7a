/*
 * Sets up process-wide state once, when the application is created. It registers a subscriber that
 * logs each network type, reads the night-mode theme from stored preferences, stores a random
 * device UUID on first run and installs an uncaught-exception handler.
 */
package com.ralvaza.caltenix;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import app.session.ApiCompatKt;

import app.util.NetworkStateObservable;

import app.util.NetworkType;

import crash.CrashHandler;

import discovery.ServiceProvider;

import java.util.UUID;

import logging.Logger;

public final class CalteNixApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        NetworkStateObservable observable = new NetworkStateObservable(this);
        observable.subscribe((NetworkType network) -> logNetworkType(network));

        ServiceProvider provider = ServiceProvider.INSTANCE;

        int theme = provider.getPreferences(getApplicationContext()).getInt("display_theme", ApiCompatKt.getDefaultNightMode());

        SharedPreferences preferences = provider.getPreferences(this);
        String deviceUuid = preferences.getString("device_uuid", "");
        // The UUID is written only when the stored value is missing or empty, so later launches
        // keep the same id.
        if (deviceUuid == null || deviceUuid.length() == 0) {
            preferences.edit().putString("device_uuid", UUID.randomUUID().toString()).apply();
        }

        // The stored theme falls back to the platform default night mode when "display_theme" was
        // never saved.
        AppCompatDelegate.setDefaultNightMode(theme);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    private static final void logNetworkType(NetworkType it) {
        Logger.debug("network type: " + it);
    }
}
