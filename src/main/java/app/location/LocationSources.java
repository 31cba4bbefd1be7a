package app.location;

import android.content.Context;

import io.reactivex.Observable;

/**
 * The Team Beacon service, the app's source of location reports to the group, as the settings
 * screen controls it.
 */
public final class LocationSources {
    private final Context context;

    private LocationSources(Context context) {
        // Only the application context is kept, since the object may outlive the screen that made
        // it.
        this.context = context.getApplicationContext();
    }

    public static LocationSources createDefault(Context context) {
        return new LocationSources(context);
    }

    public Observable<Boolean> observeRunning() {
        // hide() stops callers from casting back to the relay and pushing values.
        return ServiceState.getRunningRelay().hide();
    }

    public void start() {
        // Starts with no delay.
        TeamBeaconLink.start(context, 0L);
    }

    public void stop() {
        TeamBeaconLink.stop(context);
    }
}
