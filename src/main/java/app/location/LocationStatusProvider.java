package app.location;

import io.reactivex.Observable;

/**
 * Whether the Team Beacon service is running, as the service reports it.
 */
public final class LocationStatusProvider {
    private LocationStatusProvider() {
    }

    public static Observable<Boolean> getStatusStream() {
        // New subscribers get the current state at once, which is false until the service reports
        // running.
        return ServiceState.getRunningRelay().hide();
    }
}
