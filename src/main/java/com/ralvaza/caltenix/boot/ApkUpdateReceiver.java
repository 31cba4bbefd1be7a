/*
 * Reacts when the app's own package is replaced by an update. It first blanks a numeric stored
 * group id. It then starts the link and beacon services when each was last enabled and a refresh
 * token is stored. Any other action is only logged.
 */
package com.ralvaza.caltenix.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.location.TeamBeaconLink;

import app.caltenix.CalteNixLink;

import discovery.ServiceProvider;

import kotlin.jvm.internal.Intrinsics;

import logging.Logger;

import kotlin.text.StringsKt;

public final class ApkUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logging comes before the null check, so even a call with no context leaves a trace.
        Logger.info("Intent action: " + (intent == null || intent.getAction() == null ? "None Specified" : intent.getAction()));
        if (context == null) {
            return;
        }
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            action = "";
        }

        if (Intrinsics.areEqual(action, Intent.ACTION_MY_PACKAGE_REPLACED)) {
            clearStaleGroupId(context);
            ServiceProvider provider = ServiceProvider.INSTANCE;
            SharedPreferences preferences = provider.getPreferences(context);
            boolean shouldStartTcl = preferences.getBoolean("boot_at_startup", true);
            boolean shouldStartBeacon = preferences.getBoolean("b_start_on_boot", false);
            String refreshToken = preferences.getString("tc_refresh_token", "");
            boolean hasTokens = refreshToken == null || refreshToken.length() == 0 ? false : true;
            // The "was enabled" flags fall back to the start-on-boot settings when they were never
            // stored. For example, with neither key saved the link flag becomes true, and the link
            // starts only if a token is present.
            boolean wasTcEnabled = preferences.getBoolean("caltenix_link_was_enabled", shouldStartTcl);
            boolean wasTbEnabled = preferences.getBoolean("teambeacon_was_enabled", shouldStartBeacon);
            Logger.info("Was TC Link Enabled: " + wasTcEnabled);
            Logger.info("Was TB Enabled: " + wasTbEnabled);
            boolean shouldStartTcl2 = wasTcEnabled && hasTokens;
            boolean shouldStartBeacon2 = wasTbEnabled && hasTokens;

            if (shouldStartTcl2) {
                Logger.info("Starting CalteNix Link Service");
                // Mask 2 marks the second argument, the delay, as omitted, so the Kotlin default
                // applies and the 0L passed here is ignored.
                CalteNixLink.start$default(context, 0L, 2, null);
            }
            if (shouldStartBeacon2) {
                Logger.info("Starting TeamBeacon Link Service");
                TeamBeaconLink.start$default(context, 0L, 2, null);
            }
        }
    }

    /**
     * The group id is blanked only when the stored value reads as a number; an empty or other value
     * is left unchanged.
     */
    private void clearStaleGroupId(Context context) {
        ServiceProvider provider = ServiceProvider.INSTANCE;
        SharedPreferences preferences = provider.getPreferences(context);
        String groupId = preferences.getString("selected_group", "");
        // toIntOrNull gives null for text with non-digits or for a number outside int range, so
        // "42" is cleared while "team-a" is kept.
        if (groupId != null && StringsKt.toIntOrNull(groupId) != null) {
            Logger.info("Clearing old group id reference");
            preferences.edit().putString("selected_group", "").apply();
        }
    }
}
