package app.location;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralvaza.caltenix.location.TeamBeaconService;

import logging.Logger;

import discovery.ServiceProvider;

/**
 * Starts and stops the Team Beacon foreground service.
 */
public final class TeamBeaconLink {
    private TeamBeaconLink() {
    }

    private static boolean isForegroundServiceRunning() {
        // Never null, since the relay has a default value.
        return ServiceState.getRunningRelay().getValue();
    }

    public static final void start(Context context, long startDelay) {
        Logger.info("Starting Team Beacon");
        // Starts only if no request is pending and the service is not known to be running.
        if (!ServiceState.getStartRequested().getAndSet(true) && !isForegroundServiceRunning()) {
            Intent intent = new Intent(context, TeamBeaconService.class);
            // Remembers that the beacon was enabled so it can be restored after an update.
            ServiceProvider.instance.getPreferences(context).edit().putBoolean("teambeacon_was_enabled", true).apply();
            if (startDelay > 0) {
                // Only a positive delay adds the start_delay extra; otherwise the intent has none.
                intent.putExtra("start_delay", startDelay);
            }
            intent.setAction("com.ralvaza.teambeacon.start");
            // From API 26 the service must be started as a foreground service, and it must then
            // call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            Logger.debug("Bailing on service start either a request is pending or the service is running");
        }
    }

    // Bit 2 of the mask means the delay was not given and defaults to zero
    public static void start$default(Context context, long startDelay, int defaultsMask, Object marker) {
        start(context, (defaultsMask & 2) != 0 ? 0L : startDelay);
    }

    public static final void stop(Context context) {
        Logger.info("Stopping Team Beacon");
        Intent intent = new Intent(context, TeamBeaconService.class);
        intent.setAction("com.ralvaza.teambeacon.stop");
        // Cleared even when no stop intent is sent, so the beacon is not restored later.
        ServiceProvider.instance.getPreferences(context).edit().putBoolean("teambeacon_was_enabled", false).apply();
        // On API 26 and up the stop intent is sent only to a running service, so no foreground
        // service is started just to stop it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isForegroundServiceRunning()) {
                context.startForegroundService(intent);
            }
        } else {
            // Below API 26 the intent is always sent; a service that is not running is started
            // just to handle it.
            context.startService(intent);
        }
    }
}
