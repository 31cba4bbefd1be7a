package app.caltenix;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralvaza.caltenix.TAKConnectionService;

import io.reactivex.Observable;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

import com.jakewharton.rxrelay2.BehaviorRelay;

import discovery.ServiceProvider;

public final class CalteNixLink {
    /**
     * Guards against a second start request while one is in flight. The service clears it when
     * the start arrives; a start refused because the service runs clears it here.
     */
    private static final AtomicBoolean startRequested = new AtomicBoolean(false);
    private static final BehaviorRelay<Boolean> foregroundServiceRunningSubject = BehaviorRelay.createDefault(false);

    public static final BehaviorRelay getForegroundServiceRunningSubject() {
        return foregroundServiceRunningSubject;
    }

    public static final AtomicBoolean getStartRequested() {
        return startRequested;
    }

    public static final Observable<Boolean> observeForegroundServiceRunning() {
        return foregroundServiceRunningSubject.hide();
    }

    public static final boolean isForegroundServiceRunning() {
        return foregroundServiceRunningSubject.getValue();
    }

    public static final void start(Context context, long startDelay) {
        Logger.info("Starting CalteNix Link");
        // Starts only if no request is pending and the service is not known to be running.
        if (!startRequested.getAndSet(true) && !isForegroundServiceRunning()) {
            Intent intent = new Intent(context, TAKConnectionService.class);
            // Remembers that the link was enabled so it can be restored later.
            ServiceProvider.instance.getPreferences(context).edit().putBoolean("caltenix_link_was_enabled", true).apply();
            // A delay of zero or less is left out, and the service reads that as no delay.
            if (startDelay > 0) {
                intent.putExtra("start_delay", startDelay);
            }
            intent.setAction("com.ralvaza.caltenix.start");
            // From API 26, starting a service from the background needs startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } else {
            Logger.debug("Bailing on service start either a request is pending or the service is running");
            // A start refused because the service runs leaves no request in flight, so a later
            // start after a stop is not refused too.
            if (isForegroundServiceRunning()) {
                startRequested.set(false);
            }
        }
    }

    // Bit 2 of the mask means the delay was not given and defaults to zero
    public static void start$default(Context context, long startDelay, int defaultsMask, Object marker) {
        start(context, (defaultsMask & 2) != 0 ? 0L : startDelay);
    }

    // The delay left out, as MainActivity starts the link.
    public static void start(Context context) {
        start(context, 0L);
    }

    public static final void stop(Context context) {
        Logger.info("Stopping CalteNix Link");
        Intent intent = new Intent(context, TAKConnectionService.class);
        intent.setAction("com.ralvaza.caltenix.stop");
        ServiceProvider.instance.getPreferences(context).edit().putBoolean("caltenix_link_was_enabled", false).apply();
        // On API 26 and up the stop intent is sent only to a running service, so no foreground
        // service is started just to stop it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isForegroundServiceRunning()) {
                context.startForegroundService(intent);
            }
        } else {
            context.startService(intent);
        }
    }
}
