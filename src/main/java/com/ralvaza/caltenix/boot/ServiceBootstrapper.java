/*
 * Reads the start-on-boot settings from stored preferences on every broadcast it receives. It then
 * starts each enabled service with that service's own stored delay, whatever the intent's action
 * is.
 */
package com.ralvaza.caltenix.boot;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.location.TeamBeaconLink;

import app.caltenix.CalteNixLink;

import discovery.ServiceProvider;

/**
 * Starts the link and beacon services after their configured delays when they are enabled
 * and a refresh token is stored.
 */
public final class ServiceBootstrapper extends BroadcastReceiver {
    /**
     * The intent's action is never read, so any broadcast delivered here leads to the same checks
     * and starts.
     */
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        ServiceProvider provider = ServiceProvider.INSTANCE;
        SharedPreferences preferences = provider.getPreferences(context);

        // When never set, the link defaults to on and the beacon to off. Neither one starts
        // without a non-empty refresh token.
        boolean shouldStartTcl = preferences.getBoolean("boot_at_startup", true);
        boolean shouldStartBeacon = preferences.getBoolean("b_start_on_boot", false);
        String refreshToken = preferences.getString("tc_refresh_token", "");
        boolean hasTokens = (refreshToken != null) && (refreshToken.length() != 0);
        shouldStartTcl = shouldStartTcl && hasTokens;
        shouldStartBeacon = shouldStartBeacon && hasTokens;

        if (shouldStartTcl) {
            // Each delay defaults to 60000 ms, one minute, when none is stored.
            long bootDelay = preferences.getLong("boot_at_startup_delay", 60000L);
            CalteNixLink.start(context, bootDelay);
        }
        if (shouldStartBeacon) {
            long bootDelay = preferences.getLong("b_start_on_boot_delay", 60000L);
            TeamBeaconLink.start(context, bootDelay);
        }
    }
}
