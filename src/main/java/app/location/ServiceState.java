package app.location;

import com.jakewharton.rxrelay2.BehaviorRelay;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide state of the Team Beacon service: whether a start request is pending, and whether
 * the service runs in the foreground.
 */
public final class ServiceState {
    /**
     * Set by TeamBeaconLink when it sends a start request, and cleared by the service when the
     * request arrives.
     */
    private static final AtomicBoolean startRequested = new AtomicBoolean(false);
    /**
     * Starts at false, and new subscribers receive its latest value at once.
     */
    private static final BehaviorRelay<Boolean> runningRelay = BehaviorRelay.createDefault(false);

    private ServiceState() {
    }

    /**
     * The flag is shared across threads, so check and set must be a single atomic step, as
     * getAndSet does.
     */
    public static final AtomicBoolean getStartRequested() {
        return startRequested;
    }

    public static final BehaviorRelay<Boolean> getRunningRelay() {
        return runningRelay;
    }
}
