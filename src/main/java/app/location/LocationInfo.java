package app.location;

import android.location.Location;

import io.reactivex.Observable;

/**
 * A source of location fixes over one of the backends.
 */
public interface LocationInfo {
    LocationBackend selectBackend();

    Observable<Location> locationUpdates();

    // The names callers use; each is one of the members above.

    default LocationBackend getBackend() {
        return selectBackend();
    }

    default LocationBackend getProvider() {
        return selectBackend();
    }

    default Observable<Location> getLocationStream() {
        return locationUpdates();
    }

    default Observable<Location> getLocation() {
        return locationUpdates();
    }

    default Observable<Location> toMaybe() {
        return locationUpdates();
    }
}
