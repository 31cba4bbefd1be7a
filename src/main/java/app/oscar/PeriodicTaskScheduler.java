package app.oscar;

import android.content.Context;

import app.caltenix.CalteNixLink;

import discovery.ServiceProvider;

/**
 * Runs the TAK link service through CalteNixLink; start waits the start-up delay set in the
 * settings ("boot_at_startup_delay", in milliseconds, one minute by default), as the start at
 * boot does.
 */
public final class PeriodicTaskScheduler implements TaskScheduler {
    private final Context context;

    public PeriodicTaskScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void start() {
        // The delay is read on every start, so a changed setting applies to the next start without
        // a new scheduler. 60000 ms is one minute.
        long startDelay = ServiceProvider.instance.getPreferences(context).getLong("boot_at_startup_delay", 60000L);
        CalteNixLink.start(context, startDelay);
    }

    @Override
    public void stop() {
        CalteNixLink.stop(context);
    }

    @Override
    public void scheduleNow() {
        // Zero delay: the link starts at once, whatever delay is stored.
        CalteNixLink.start(context, 0L);
    }
}
